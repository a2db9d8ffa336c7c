/*
 * Wraps any payload in a request envelope. Its head carries a signature built from a fixed token,
 * the millisecond time and a random number below 10000000. It also carries an id made of a prefix,
 * the yyyyMMddHHmmss time and a shared counter. toString serializes the whole envelope with Gson.
 */
package beans;

import android.annotation.SuppressLint;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import utils.Constant;
import utils.L;

@SuppressLint("SimpleDateFormat") public class RequestParameter<T> {
	Head	head;
	T	data;

	//用于将数据T封装为RequestParameter<T>对象
	public RequestParameter(T data) {
		this.data = data;
		// The shared counter is bumped before use, and on reaching 99999 it is reset to 1.
		Constant.sid3++;//自增序号
		if (Constant.sid3 == 99999) {
			Constant.sid3 = 1;
		}
		String token = "ANDROIDTOKEN";
		// 请求报文的签名，内容为token+时间戳+随机生成整数
		Long time = System.currentTimeMillis();
		int r = new Random().nextInt(10000000);
		String sig = token + time + r;
		String date = null;
		String sid3x = null;
		String sid = null;
		// 数字格式化获取当前日期的年月日时分秒
		SimpleDateFormat nowDate = new SimpleDateFormat("yyyyMMddHHmmss");
		date = nowDate.format(new Date());
		// 标识符前缀
		String sid1 = "123";
		// 序号补零
		if (Constant.sid3 < 10) {
			// Small counters are padded to five digits, e.g. 7 becomes 00007 and 42 becomes 00042.
			sid3x = "0000" + Constant.sid3;
		} else if (Constant.sid3 < 100) {
			sid3x = "000" + Constant.sid3;
		} else if (Constant.sid3 < 1000) {
			sid3x = "00" + Constant.sid3;
		} else {
			sid3x = Constant.sid3 + "";
		}
		// 合并 sid变成标识符
		sid = sid1 + date + sid3x;

		this.head = new Head("201",
				sig, // 签名
				time + "", r + "", // 随机生成的整数
				sid// 标识符
		);
		L.e(this.toString());
	}

	@Override
	public String toString() {
		// 将本对象转为json格式字符串
		return new Gson().toJson(this);
	}
}
