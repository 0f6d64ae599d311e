/*
 * Mutable bean describing one workspace screen: an id, custom layout, label and icon resource
 * names, the Intent it launches, and two flags. HL reads it to find the main screen through
 * isMainApp and to decide through getStartAuto whether a screen's app starts when that screen goes
 * idle or only on a click.
 */
package org.beltavan.oldroid.home;

import android.content.Intent;

public class ViewInformation
{
	/**
	 * Exposed as the view name through setViewName and getViewName.
	 */
	private String     mId;
	private String     mCustomLayoutResource;
	private Intent     mIntent;
	private String     mCustomLabelResource;
	private String     mCustomIconResource;
	private boolean    mStartAuto;
	private boolean    mMainApp;

	public void setMainApp(boolean app)
	{
		mMainApp = app;
	}

	public boolean isMainApp()
	{
		return mMainApp;
	}

	public void setViewName(String name)
	{
		mId = name;
	}

	public String getViewName()
	{
		return mId;
	}

	public void setCustomLayoutResource(String name)
	{
		mCustomLayoutResource = name;
	}

	public String getCustomLayoutResource()
	{
		return mCustomLayoutResource;
	}

	public void setIntent(Intent intent)
	{
		mIntent = intent;
	}

	public Intent getIntent()
	{
		return mIntent;
	}

	public String getCustomIconResource()
	{
		return mCustomIconResource;
	}

	public void setCustomIconResource(String name)
	{
		mCustomIconResource = name;
	}

	public String getCustomLabelResource()
	{
		return mCustomLabelResource;
	}

	public void setCustomLabelResource(String name)
	{
		mCustomLabelResource = name;
	}

	public void setStartAuto(boolean bStartAuto)
	{
		mStartAuto = bStartAuto;
	}

	public boolean getStartAuto()
	{
		return mStartAuto;
	}

}
