package utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import beans.DepartAndPeople;

import com.cytano.R;

/**
 * a tool for checking EditText null or not
 */
public class CheckEmpty {

    /**
     * check if the edit display as parameter is empty or not
     *
     * @param e
     */
    public static Boolean checkEditText(Context mContext, EditText e) {
        // The text is trimmed, so a field holding only spaces counts as empty.
        String content = e.getText().toString().trim();
        Boolean result = false;
        // Returns true and shakes the field when it is empty, and false when it is filled.
        if (TextUtils.isEmpty(content)) {
            e.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.shake));
            result = true;
        }
        return result;
    }

    /**
     * Stops at the first empty view, so only that one shakes. Passing no views gives false.
     */
    public static Boolean checkEditText(Context context, TextView... eArr) {
        for (TextView e : eArr) {
            String content = e.getText().toString().trim();

            if (TextUtils.isEmpty(content)) {
                e.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.shake));
                return true;
            }
        }
        return false;
    }

    /**
     * True means nothing is chosen: a null dp, or both lists empty. dp.people and dp.department
     * must not be null.
     */
    public static Boolean checkDp(DepartAndPeople dp) {
        if (null == dp) {
            return true;
        }
        if (!dp.people.isEmpty() || !dp.department.isEmpty()) {
            return false;
        }
        return true;

    }

    /**
     * check if the edit display as parameter is empty or not
     *
     * @param e
     */
    public static Boolean checkEditText(Context mContext, Button e) {
        // Unlike the EditText check, the text is not trimmed, so spaces count as filled.
        String content = e.getText().toString();
        Boolean result = false;
        if (TextUtils.isEmpty(content)) {
            e.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.shake));
            result = true;
        }
        return result;
    }


    /**
     * check if the edit display as parameter is email or not
     *
     * @param emailText
     * @return
     */
    public static Boolean ifNotEmail(Context mContext, EditText emailText) {
        String email = emailText.getText().toString();
        Boolean result = true;
        // True means the address is invalid. The text is then cleared and the hint asks for a
        // valid email.
        result = Patten_Util.isEmail(email) ? false : true;
        if (result) {
            emailText.setText("");
            emailText.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.shake));
            emailText.setHint("请输入合法的邮箱");
        }
        return result;
    }

    /**
     * check if the edit display as parameter is phone or not
     *
     * @param phoneText
     * @return
     */
    public static Boolean ifNotPhone(Context mContext, EditText phoneText) {
        String phone = phoneText.getText().toString();
        Boolean result = true;
        // True means the number is invalid. The text is then cleared and the hint asks for a valid
        // phone number.
        result = Patten_Util.isPhone(phone) ? false : true;
        if (result) {
            phoneText.setText("");
            phoneText.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.shake));
            phoneText.setHint("请输入合法的手机号");
        }
        return result;
    }

}
