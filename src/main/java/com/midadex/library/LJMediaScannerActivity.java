/*
 * Shows the progress of the media scanner model and owns its lifetime. onCreate builds the views,
 * creates and starts the model and holds a partial wake lock while it runs, or shows an error
 * dialog when the model cannot be created. The model calls UpdateUI from its handler; the activity
 * reads counts, the current path and the proxy state, shows toasts on failures or unmounts, and at
 * the end shows a dialog whose dismissal finishes the activity with a result. onDestroy destroys
 * the model and releases the lock.
 */
package com.midadex.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.midadex.R;

	/// Activity for controlling Media Scanner (Model class).
public final class LJMediaScannerActivity extends Activity
{	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		SetupUIComponents();

		if (CreateAndRunModel())
		{
			AcquireWakeLock(); // power management will be disabled when model is running.
		}
		else
		{
			// The dialog finishes the activity with RESULT_CANCELED once dismissed.
			ShowCannotBeStartedDialog();
		}
	};
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		DestroyModel();  // release still running facilities.
		ReleaseWakeLock();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// isFinishing separates leaving the activity from a temporary pause; the toast reads the
		// model before onDestroy nulls it.
		if (isFinishing())
		{
			ShowGoodByeToast();
		}
	}
	
	void UpdateUI()
	{
		// The model sets its finish flag before its last UpdateUI call, so this branch runs once,
		// just before the model destroys itself.
		if (model.IsActivityToFinish())
		{
			SetUIFinishedState();
		}
		else
		{
			UpdateUINormal();
		}
	}
	
	private void UpdateUINormal()
	{
		ShowOnceOnDemandFilePickerThreadFailedToast();
		ShowOnDemandStorageBecameUnmountedToast();
		
		// The bar moves only after at least one success and one picked file; the maximum is the
		// picked count and progress counts successes plus failures, e.g. 40 picked, 10 ok and 2
		// failed give 12 of 40.
		if (model.GetMediaScannerProxy().GetFilesProcessedSuccessCount() > 0
				&& model.GetFilePickerThread().GetPickedFilesCount() > 0)
		{
			progressBar.setMax(model.GetFilePickerThread().GetPickedFilesCount());
			progressBar.setProgress(model.GetMediaScannerProxy().GetFilesProcessedSuccessCount() 
					+ model.GetMediaScannerProxy().GetFilesProcessedFailCount());
		}
		SetFilesProcessedText();
		currentFileTextView.setText(String.valueOf(model.GetMediaScannerProxy().GetCurrentPath()));
		switch (model.GetMediaScannerProxy().GetState())
		{
			case CONNECTING:
			{
				statusTextView.setText("Connecting to media scanner service...");
				break;
			}
			case SCANNING:
			{
				statusTextView.setText("Scanning...");
				break;
			}
			case WAIT_DATA:
			{
				statusTextView.setText("Searching files...");
				break;
			}	
			case UNRESPONSIVE:
			{
				statusTextView.setText("Scanning... MediaScanner service does not respond. Waiting for response...");
				break;
			}
		}	
	}
	
	private void SetUIFinishedState()
	{
		statusTextView.setText("Finished.");
		closeBtn.setText("Close");
		currentFileTextView.setVisibility(View.INVISIBLE); 
		// The dialog's dismissal, not the close button alone, ends the activity after a completed
		// scan.
		ShowFinishedDialog();
	}
	
	private boolean CreateAndRunModel()
	{	
		model = new LJMediaScanner();
		if (model.Create(this))
		{
			model.Start();
			// The warning comes after Start, so scanning still proceeds on the mounted drives.
			if (!model.GetStorageDevices().IsAllStorageMounted())
			{
				ShowNotAllStorageMountedToast();
			}
			return true;
		}
		else
		{
			// After a failed Create only the storage devices are set; Destroy skips the null
			// fields.
			model.Destroy();
			model = null;
			return false;
		}
	}
	
	private void DestroyModel()
	{
		if (model != null)
		{
		    model.Destroy();
		    model = null;
		}
	}
	
	private void AcquireWakeLock()
	{
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (powerManager != null)
		{
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LJMediaScannerActivityWakeLock");
			// Not reference-counted, so the single release in ReleaseWakeLock undoes it.
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}
	}
	
	private void ReleaseWakeLock()
	{
		if (wakeLock != null)
		{
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	private void FinishWithResult(int iResult)
	{
		setResult(iResult);
		finish();
	}
	
// Setups UI at startup
	private void SetupUIComponents()
	{
		setContentView(R.layout.media_scanner);
		progressBar = findViewById(R.id.mediascannerProgress);
		processedFilesTextView = findViewById(R.id.mediascannerProcessedText);
		currentFileTextView = findViewById(R.id.mediascannerScanningText);
		statusTextView = findViewById(R.id.mediascannerStatusText);
		closeBtn = findViewById(R.id.mediascannerCloseBtn);
		SetDescriptionText();
		closeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The close button reports RESULT_OK whether or not scanning has finished;
				// onDestroy then stops the model.
				FinishWithResult(RESULT_OK);
			}
		});
		
		// Reset per activity instance so the picker-failure toast appears at most once.
		bFilePickerThreadFailedNotificationIsShownOnce = false;
	}
		
	private void SetDescriptionText()
	{
		StringBuilder description = new StringBuilder(128);
		
		description.append("Scanning folders: ");
		for (String s : FilePickerThread.GetBaseDirectoryTypes())
		{
			description.append(s);
			description.append(", ");
		}
		// Drops the trailing ", ", so types A and B give "Scanning folders: A, B on all available
		// storage drives."
		description.delete(description.length() - 2, description.length()); // get rid of last comma and whitespace.
		description.append(" on all available storage drives.");
		TextView descriptionTextView = findViewById(R.id.mediascannerDescriptionText);
		descriptionTextView.setText(description);
	}
	
	private void SetFilesProcessedText()
	{
		// One builder is reused and cleared on every update instead of allocating a new string
		// each tick.
		processedFilesString.setLength(0);
		processedFilesString.append(model.GetMediaScannerProxy().GetFilesProcessedTotal());
		processedFilesString.append('/');
		processedFilesString.append(model.GetFilePickerThread().GetPickedFilesCount());
		// For example, 12 processed of 40 with 2 failures reads "12/40 (2 failed)".
		if (model.GetMediaScannerProxy().GetFilesProcessedFailCount() > 0)
		{
			processedFilesString.append(" (");
			processedFilesString.append(model.GetMediaScannerProxy().GetFilesProcessedFailCount());
			processedFilesString.append(" failed)");
		}
		processedFilesTextView.setText(processedFilesString);
	}
	
	private void ShowCannotBeStartedDialog()
	{
		PrepareFinishingDialog("Error", "MediaScanner cannot be started. No accessible storage found.", RESULT_CANCELED)
		.show();
	}
	
	private void ShowFinishedDialog()
	{
		StringBuilder finishMessage = new StringBuilder();
		finishMessage.append("MediaScanner has finished. ");
		finishMessage.append(model.GetMediaScannerProxy().GetFilesProcessedSuccessCount());
		finishMessage.append(" files scanned successfully");
		if (model.GetMediaScannerProxy().GetFilesProcessedFailCount() > 0)
		{
			finishMessage.append(", and ");
			finishMessage.append(model.GetMediaScannerProxy().GetFilesProcessedFailCount());
			finishMessage.append(" failed to be scanned");
		}
		finishMessage.append('.');
		// Warns when the picker thread did not run normally, since its file list may be short.
		if (!model.GetFilePickerThread().IsRunNormally())
		{
			finishMessage.append("\nWarning: File searching process stopped unexpectedly (internal error).");
		}
		PrepareFinishingDialog("Finished", finishMessage, RESULT_OK)
		.show();
	}
	
	// Finishes the activity when the dialog is dismissed; falls back to click and cancel listeners
	// where setOnDismissListener() is not available.
	private AlertDialog.Builder PrepareFinishingDialog(CharSequence title, CharSequence message, final int iActivityResult)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message);
		// On platforms without setOnDismissListener a NoSuchMethodError is thrown, and the
		// fallback finishes on button click or cancel; in the first branch the null button
		// listener just dismisses, which triggers onDismiss.
		try
		{
			dialogBuilder.setPositiveButton("Close", null)
			.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					FinishWithResult(iActivityResult);
				}
			});
		}
		catch (NoSuchMethodError e)
		{
			dialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					FinishWithResult(iActivityResult);
				}	
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
		
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					FinishWithResult(iActivityResult);
				}
			});
		}
		return dialogBuilder;
	}
	
	private void ShowNotAllStorageMountedToast()
	{
		Toast t = Toast.makeText(this, "Not all storage mounted. Scanning results may be incomplete.", 
				Toast.LENGTH_LONG);
		t.show();
	}
	
	private void ShowGoodByeToast()
	{
		Toast.makeText(this, model != null && model.IsActivityToFinish() 
							? "MediaScanner has Finished" 
							: "MediaScanner was Cancelled", 
							Toast.LENGTH_SHORT)
			.show();
	}
	
	private void ShowOnDemandStorageBecameUnmountedToast()
	{
		// A first pass only checks, so the toast is built only when some drive became unmounted
		// since the last report.
		boolean bFoundChangedState = false;
		
		for (StorageMedia storageMedia : model.GetStorageDevices().GetDrives())
		{
			if (storageMedia.IsStateChanged() && !storageMedia.IsMounted())
			{
				bFoundChangedState = true;
				break;
			}
		}
		if (bFoundChangedState)
		{
			StringBuilder toastMessage = new StringBuilder("Storage became unmounted at ");

			for (StorageMedia storageMedia : model.GetStorageDevices().GetDrives())
			{
				if (storageMedia.IsStateChanged() && !storageMedia.IsMounted())
				{	
					toastMessage.append(storageMedia.GetMountPointPath());
					toastMessage.append(", ");
					// Marking the drive unchanged makes each unmount appear in one toast only.
					storageMedia.SetStateUnchanged();
				}
			}
			// Swaps the comma of the trailing ", " for "." and keeps the space, e.g. "Storage
			// became unmounted at /a, /b. Scanning results may be incomplete."
			toastMessage.replace(toastMessage.length()-2, toastMessage.length()-1, ".");
			toastMessage.append("Scanning results may be incomplete.");
			
			Toast t = Toast.makeText(this, toastMessage, Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	private void ShowOnceOnDemandFilePickerThreadFailedToast()
	{
		// The flag keeps this toast from repeating on every 80 ms update while the thread stays
		// failed.
		if (!bFilePickerThreadFailedNotificationIsShownOnce 
				&& !model.GetFilePickerThread().IsRunNormally())
		{
			Toast t = Toast.makeText(this, "File-searching process has been stopped. Scanning results may be incomplete.", 
					Toast.LENGTH_LONG);
			t.show();
			bFilePickerThreadFailedNotificationIsShownOnce = true;
		}
	}
	
	private LJMediaScanner model;
	
	private ProgressBar progressBar;
	private Button closeBtn;
	private TextView processedFilesTextView;
	private TextView currentFileTextView;
	private TextView statusTextView;
	private StringBuilder processedFilesString = new StringBuilder(36); // max text could be "scanned/total (failed) (fails)"
	
	private PowerManager.WakeLock wakeLock;
	
	private boolean bFilePickerThreadFailedNotificationIsShownOnce;
}
