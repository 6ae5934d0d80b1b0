/*
 * Page fragment that shows one drawable resource image, whose ID comes from its arguments, in a
 * Fresco image view.
 */
package com.pelvara.app.oa.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseFragment;

public class OASplashFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.oasplash_layout, container, false);
		SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.splash_image);
		simpleDraweeView.setImageURI("res:///" + getArguments().getInt("_imageid"));
		return view;
	}

}
