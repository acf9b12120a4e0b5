/*
 * Shows a chooser dialog with three share targets and sends the caller's content to the chosen
 * one. share builds the dialog, and its click listener does one of three things: starts
 * FacebookSharingActivity with the Facebook-specific strings as extras, opens the SMS composer
 * with the body, or sends subject and body through the system share chooser. The context given to
 * the constructor is used for every dialog and activity start, so it must be able to show dialogs.
 */
package net.renretra.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import net.renretra.social.facebook.FacebookSharingActivity;

public class Sharing {
	
	private Context mContext;
	public Sharing(Context context){
		mContext = context;
	}
	public void share(String dialogTitle, final String titleOrSubject, final String imageUrl,final String bodyOrDescription,final String gotoLink,final String facebookDescription,final String facebookStatus,final String succedMessage,final String failedMessage)
	{
        // The click handler matches these exact labels, so changing a label means changing its
        // string comparison below too.
        final CharSequence[] items = {"Facebook","SMS","Diğer"};

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(dialogTitle);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String action = (String)items[item];
                if (action.equals("Facebook")){
                    Intent fbShareIntent = new Intent(mContext,FacebookSharingActivity.class);

                    // These extra keys must match the ones FacebookSharingActivity reads from its
                    // intent.
                    fbShareIntent.putExtra("FACEBOOK_SHARING_FAILED_MESSAGE", failedMessage);
                    fbShareIntent.putExtra("FACEBOOK_SHARING_SUCCESSFULL_MESSAGE", succedMessage);
                    fbShareIntent.putExtra("FACEBOOK_DESCRIPTION", facebookDescription);
                    fbShareIntent.putExtra("FACEBOOK_GO_TO_LINK", gotoLink);
                    fbShareIntent.putExtra("FACEBOOK_IMAGE_URL", imageUrl);
                    fbShareIntent.putExtra("FACEBOOK_STATUS", facebookStatus);
                    mContext.startActivity(fbShareIntent);
                }else if(action.equals("Diğer")){
                    shareViaEmail(titleOrSubject,bodyOrDescription,imageUrl);
                }else if(action.equals("SMS")){
                    shareViaSms(bodyOrDescription);
                }
            }

            private void shareViaSms(String bodyOrDescription) {
                // ACTION_VIEW with the vnd.android-dir/mms-sms type opens the messaging composer,
                // prefilled from the sms_body extra. No recipient is set.
                Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
              smsIntent.putExtra("sms_body", bodyOrDescription);
              smsIntent.setType("vnd.android-dir/mms-sms");
                mContext.startActivity(smsIntent);
            }

            private void shareViaEmail(String titleOrSubject, String bodyOrDescription, String imageUrl) {
                   final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // A text/plain ACTION_SEND wrapped in a chooser lets the user pick any app
                    // that accepts text, not only an email client.
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, titleOrSubject);
                    intent.putExtra(Intent.EXTRA_TEXT, bodyOrDescription);
                    mContext.startActivity(Intent.createChooser(intent, "Paylaş"));
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
	}
}
