package frames.common.support;

import com.jalroria.onamphotoframes.WeddingFrameActivity;

/**
 * Started on its own thread when the picture is saved; it ends the "Saving..." dialog. Dismissed
 * from this thread, the dialog closes on the UI thread once the save in onClick has run.
 */
public class SavingTask implements Runnable {
	public WeddingFrameActivity activity;

	public SavingTask(WeddingFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.progressDialog.dismiss();
	}
}
