/*
 * Opens an email app on a support feedback message whose body starts with two blank lines and a
 * dashed separator, followed by the device and app summary built by
 * EnvironmentInfoUtils.getApplicationInfo.
 */
package com.prilavik.s23plus.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prilavik.s23black.R;

public class EmailUtils {

    /**
     * 使用邮件Intent启动邮件客户端
     * @param context 上下文
     */
    public static void launchEmailToIntent(Context context) {

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String emailBody = EnvironmentInfoUtils.getApplicationInfo(context);
        intent.setData(Uri.parse("mailto:"));
        // The recipient resource may hold several addresses joined by a comma and a space;
        // splitting on that gives the String array that EXTRA_EMAIL expects.
        intent.putExtra(Intent.EXTRA_EMAIL, context.getString(R.string.email_support_feedback_to).split(", "));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_support_feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + "----------" + "\n" + emailBody);

        // If no activity can handle the intent, nothing happens and startActivity is never
        // reached.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
