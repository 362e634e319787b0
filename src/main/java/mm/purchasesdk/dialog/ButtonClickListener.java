/*
 * Routes clicks on the purchase dialog's buttons by view id: one id starts progress and a
 * background worker, one cancels, and one dismisses the dialog and posts a result to its handler.
 */
package mm.purchasesdk.dialog;

import android.os.Message;
import android.view.View;

class ButtonClickListener implements View.OnClickListener
{
    final PurchaseDialog dialog;

    ButtonClickListener(PurchaseDialog dialog)
    {
        this.dialog=dialog;
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
        case 3: // '\003'
            // The worker starts only when the dialog allows confirming.
            if(dialog.canConfirm())
            {
                dialog.startProgress();
                (new ClickWorker(this)).start();
                PurchaseDialog.access$800(dialog, view);
            }
            break;

        case 4: // '\004'
            if(dialog.canCancel())
            {
                dialog.cancelDialog();
            }
            break;

        case 5: // '\005'
        	// Resets the shared static state before dismissing.
        	PurchaseConfig.state = 0;
            dialog.dismiss();
            dialog.callback.setResultCode(222);
            dialog.callback.setResultData(null);
            // The callback, with result code 222 and null data, goes to the dialog's handler as
            // message 5.
            Message message = dialog.handler.obtainMessage();
            message.what = 5;
            message.obj = dialog.callback;
            message.sendToTarget();
            break;
        }
    }
}
