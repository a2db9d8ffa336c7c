/*
 * Uploads attachment files in the background: each start command supplies a list of
 * AttachmentInfo, and every local path not already queued becomes a multipart POST run on a pool
 * of three threads. Results are sent as messages to MyHandler, which runs on the main thread,
 * counts successes and reports progress, errors and completion through the static listener. The
 * listener must be set with addUploadCompleteListener before any upload finishes, because the
 * handler calls it without a null check.
 */
package utils.file;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.MultipartBody;
import com.litesuits.http.request.content.multi.FilePart;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.L;

public class UploadService extends Service {

	private static final String TAG = "UploadService";

	/**
	 * Local paths already queued; a path in a later list is skipped until a full batch completes
	 * and the map is cleared.
	 */
	private Map<String, Runnable> mUploadMaps = new HashMap<String, Runnable>();

	private ExecutorService pool = Executors.newFixedThreadPool(3);

	private ArrayList<AttachmentInfo> mList = new ArrayList<AttachmentInfo>();

	private final int SUCCESS = 101;
	private final int FAIL = 102;

	private UploadService.MyHandler mMyHandler;

	private MyBind mBind;

	@Override
	public void onCreate() {
		super.onCreate();
		mBind = new MyBind();
		// Created in onCreate on the main thread, so the handler uses the main looper and
		// mTotalCount and the listener are only touched there.
		mMyHandler = new MyHandler();
	}

	private static UploadCompleteListener mUploadCompleteListener;

	private int mTotalCount;

	public static void addUploadCompleteListener(
			UploadCompleteListener uploadCompleteListener) {
		mUploadCompleteListener = uploadCompleteListener;
	}

	@Override
	public void onDestroy() {
		// Uploads already queued still finish; the pool's threads end after them.
		pool.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBind;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A service restarted by the system can receive a null intent, which is skipped.
		if (intent != null) {

			// Each start replaces mList, and positions in later messages index into whatever list
			// is current when the handler runs.
			mList = (ArrayList<AttachmentInfo>) intent
					.getSerializableExtra("attachmentList");
			Log.d(TAG, "mList: " + mList.size());
			for (int i = 0; i < mList.size(); i++) {

				AttachmentInfo info = mList.get(i);
				if (!mUploadMaps.containsKey(info.getLocalPath())) {
					UploadRunnable mUploadRunnable = new UploadRunnable(i, info);
					mUploadMaps.put(info.getLocalPath(), mUploadRunnable);
					pool.execute(mUploadRunnable);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private class MyBind extends Binder {

	}

	private class UploadRunnable implements Runnable {

		private AttachmentInfo info;
		private int position;

		private UploadRunnable(int i, AttachmentInfo info) {
			this.position = i;
			this.info = info;
		}

		@Override
		public void run() {
			try {

				Request req = new Request(
						"https://upload.example/FileUploadServlet");
				MultipartBody body = new MultipartBody();
				body.addPart(new FilePart(info.getFileName(), new File(info
						.getLocalPath())));
				req.setMethod(HttpMethod.Post).setHttpBody(body);
				LiteHttpClient client = LiteHttpClient
						.newApacheHttpClient(getApplicationContext());
				Response res = client.execute(req);
				res.printInfo();
				L.e("res: " + res.getString());
				// Success needs a non-empty response body, which is stored on info; an empty body
				// or any exception counts as a failure.
				if (res != null && !TextUtils.isEmpty(res.getString())) {
					info.setResponse(res.getString());
					mList.set(position, info);
					notifySuccess(position, info);
				} else {
					notifyError(position, info);
				}
			} catch (Exception e) {
				e.printStackTrace();
				notifyError(position, info);
			}
		}
	}

	private void notifySuccess(int position, AttachmentInfo info) {

		Message msg = mMyHandler.obtainMessage();
		msg.what = SUCCESS;
		msg.arg1 = position;
		msg.obj = info;
		mMyHandler.sendMessage(msg);
	}

	private void notifyError(int position, AttachmentInfo info) {

		Message msg = mMyHandler.obtainMessage();
		msg.what = FAIL;
		msg.arg1 = position;
		msg.obj = info;
		mMyHandler.sendMessage(msg);
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:

				// Only successes are counted, so a batch completes only when every item has
				// succeeded: with 3 items and 1 failure the listener gets 2 progress calls and 1
				// onError but no onComplete.
				mTotalCount++;
				Log.d(TAG, "上传成功： " + mTotalCount);
				mUploadCompleteListener.onTotalProgress(mTotalCount,
						mList.get(msg.arg1));
				if (mTotalCount == mList.size()) {
					mUploadCompleteListener.onComplete(mList);
					// Resetting the count and clearing the path map lets the same files be
					// uploaded again in a later start.
					mTotalCount = 0;
					mUploadMaps.clear();
				}

				break;
			case FAIL:
				Log.d(TAG, "上传失败： " + mTotalCount);
				mUploadCompleteListener.onError(mList.get(msg.arg1));
				break;
			}
		}
	}

	public interface UploadCompleteListener {

		public void onComplete(ArrayList<AttachmentInfo> mList);

		public void onError(AttachmentInfo info);

		public void onTotalProgress(int totalCount, AttachmentInfo info);
	}
}
