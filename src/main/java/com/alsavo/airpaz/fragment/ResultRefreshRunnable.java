/*
 * Posted by ResultFragment after re-creation; when run, it asks the fragment's listener to search
 * again.
 */
package com.alsavo.airpaz.fragment;

class ResultRefreshRunnable implements Runnable {

	final ResultFragment resultFragment;
	
	ResultRefreshRunnable(ResultFragment frag) {
		this.resultFragment = frag;
	}
	
	@Override
	public void run() {
		resultFragment.listener.onRequestSearch();
	}

}
