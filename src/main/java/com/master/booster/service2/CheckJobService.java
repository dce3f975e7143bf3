/*
 * Runs a package-change intent passed in the job's transient extras. Only that action returns
 * true; the intent goes to PackageChangeReceiver on a background task, and onPostExecute ends the
 * job without rescheduling.
 */
package com.master.booster.service2;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.AsyncTask;

import com.master.booster.config.PackageConstants;
import com.master.booster.receiver.PackageChangeReceiver;

public class CheckJobService extends JobService{

	
	/**
	 * Kept in fields because the background task reads them after onStartJob has returned.
	 */
	private JobParameters jobParams;
	
	@Override
	public boolean onStartJob(JobParameters params) {
		this.jobParams = params;
		if(params != null && params.getTransientExtras() != null){
			intent = params.getTransientExtras().getParcelable("INTENT_PARAMS");
			if(intent == null){
				return false;
			}
			String action = intent.getAction();
			if(PackageConstants.pkgChangeAction.equals(action)){
				newTask().execute();
				return true;
			}
		}
		return false;
	}
	@Override
	public boolean onStopJob(JobParameters params) {
		// false means a stopped job is not rescheduled.
		return false;
	}
	
	private Intent intent;
	
	private AsyncTask<Void, Void, Void> newTask() {
		return new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				PackageChangeReceiver.dispatchPackageEvent(CheckJobService.this, intent);
				return null;
			}
			@Override
			protected void onPostExecute(Void result){
				jobFinished(jobParams, false);
				super.onPostExecute(result);
			}
		};
	}
}
