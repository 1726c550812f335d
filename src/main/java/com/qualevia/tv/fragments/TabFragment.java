package com.qualevia.tv.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class TabFragment extends BaseFragment implements
		BaseFragment.FragmentActions, BaseFragment.TitleProvider, BaseFragment.TabSwitchListener {

	/**
	 * Subject ids copied into the search condition's subject_id by the tab fragments' click
	 * handlers. They are not contiguous; FOOTBALL_ID is 34.
	 */
	public final static int MATH_ID = 9;// 数学
	public final static int ENGLISH_ID = 10;// 英语
	public final static int CHINESE_ID = 8;// 语文
	public final static int PHYSICS_ID = 11;// 物理
	public final static int CHEMISTRY_ID = 12;// 化学
	public final static int BIOLOGY_ID = 13;// 生物
	public final static int FOOTBALL_ID = 34;// 足球

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * D-pad down from the tab bar moves focus into the page.
	 */
	public void requestContentFocus() {
		onCancel();
	}

	/**
	 * The pager moves away from this page.
	 */
	public void onTabLeave() {
		onRetry();
	}

	@Override
	public void onSwitchInFromLeft() {
		onConfirm();
	}

	@Override
	public void onSwitchInFromRight() {
		onCancel();
	}
}
