/*
 * Base for the cards on the share screen. It inflates the subclass's layout in onCreateView, keeps
 * the host activity in hostActivity and takes the host as FragmentListener on attach.
 */
package com.stone.wechatcleaner.module.share;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ShareFragment extends Fragment {
	protected Context hostActivity;
	protected FragmentListener listener;

	protected abstract int getLayoutResId();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that is not a FragmentListener throws at once. listener is cleared
		// in onDetach, so subclasses may call it only while attached.
		if (context instanceof FragmentListener)
			listener = (FragmentListener) context;
		else throw new RuntimeException(context.toString()
				+ " must implement OnFragmentInteractionListener");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		hostActivity = getActivity();
		return View.inflate(hostActivity, getLayoutResId(), null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	interface FragmentListener {
		void onQuit();
		void onShare();
	}
}
