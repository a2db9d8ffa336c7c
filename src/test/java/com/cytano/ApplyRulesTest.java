/*
 * Drives the new-application form through its checks. Each refused submit must show the expected
 * toast and leave the form open, and once every check passes the form must finish. Times are
 * entered through the field's picker button: pick answers the started picker request with a result
 * intent carrying the time text, so no picker screen is built. Helpers from ApplyTest and Harness
 * open the form, find labelled fields and wait on the looper.
 */
package com.cytano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

/** The rules the application jobs rest on: the new-application checks. */
@RunWith(RobolectricTestRunner.class)
public class ApplyRulesTest {

	/**
	 * 86400000 ms is 24 h, so DAY is tomorrow's date and the times added to it lie in the future
	 * whenever the test runs.
	 */
	static final String DAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));

	@Rule
	public final TestRule standIn = Harness.standIn();

	/** The leave form: each check in turn stops the submit with its own message. */
	@Test
	public void newApplicationChecksInOrder() {
		// leaveForm logs in as the given user, opens the form and waits for its submit button.
		NewApplyActivity form = leaveForm("wangwu");
		submitRefused(form, "事由不能为空！");
		ApplyTest.edit(form, "事由").setText("家中有事");
		submitRefused(form, "天数不能为空！");
		ApplyTest.edit(form, "天数").setText("2");
		// The checks fire in a fixed order of reason, days, then start time. Each message appears
		// only once the field before it is filled.
		submitRefused(form, "开始时间不能为空！");

		pick(form, "开始时间", DAY + " 09:00");
		pick(form, "结束时间", DAY + " 08:00");
		// An end at or before the start is refused at pick time, not on submit, and the end field
		// is cleared.
		assertEquals("结束时间不能早于或者等于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", ApplyTest.edit(form, "结束时间").getText().toString());
		pick(form, "结束时间", DAY + " 18:00");

		pick(form, "开始时间", "2000-01-01 09:00");
		// This refusal comes on submit, not when the past start is picked.
		submitRefused(form, "存在到期时间，开始时间不能早于当前时间,请重新选择！");
		pick(form, "开始时间", DAY + " 09:00");

		// The expiry field already holds a value before any pick, and a refused pick must leave
		// that value unchanged.
		EditText expiry = (EditText) ApplyTest.field(form, form.getString(R.string.expiration_time), R.id.et_value);
		String preset = expiry.getText().toString();
		pick(form, form.getString(R.string.expiration_time), DAY + " 09:10");
		// 09:10 is only 10 minutes after the 09:00 start, under the 30-minute minimum. 10:00
		// passes.
		assertEquals("到期时间需大于开始时间30分钟以上，请重新选择！", ShadowToast.getTextOfLatestToast());
		assertEquals(preset, expiry.getText().toString());
		pick(form, form.getString(R.string.expiration_time), DAY + " 10:00");

		form.findViewById(R.id.btn_apply).performClick();
		// With every check met, the submit must end with the form finishing within ApplyTest.WAIT.
		Harness.idleUntil(form::isFinishing, ApplyTest.WAIT);
	}

	/** Without a leader to propose, the approver must be chosen. */
	@Test
	public void approverIsRequired() {
		NewApplyActivity form = leaveForm("zhangsan");
		ApplyTest.edit(form, "事由").setText("家中有事");
		ApplyTest.edit(form, "天数").setText("2");
		pick(form, "开始时间", DAY + " 09:00");
		pick(form, "结束时间", DAY + " 18:00");
		// Reason, days and both times are all valid, so the missing approver is the only refusal
		// left for this user.
		submitRefused(form, "审批人不能为空，请填写！");
	}

	static NewApplyActivity leaveForm(String user) {
		Harness.loginAs(RuntimeEnvironment.getApplication(), user, "123456");
		NewApplyActivity form = ApplyTest.open(NewApplyActivity.class, new Intent().putExtra("id", "1.0"));
		// Waits until the submit button exists before handing the form back.
		Harness.idleUntil(() -> form.findViewById(R.id.btn_apply) != null, ApplyTest.WAIT);
		return form;
	}

	static void submitRefused(NewApplyActivity form, String message) {
		form.findViewById(R.id.btn_apply).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	/** Taps the field's picker button; the time picker answers. */
	static void pick(NewApplyActivity form, String label, String time) {
		ApplyTest.field(form, label, R.id.btn_get_data).performClick();
		// Takes the picker request the button started. receiveResult then returns it with
		// RESULT_OK and a "time" extra, as the picker would.
		Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("time", time));
	}
}
