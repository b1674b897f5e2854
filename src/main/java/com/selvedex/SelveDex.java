/*
 * Wraps ADBrix session tracking, the referral key lookup and a first-time-experience event around
 * the Activity given to the constructor. Each construction overwrites the static instance, so
 * getInstance returns the latest object, or null before the first one.
 */
package com.selvedex;

import android.app.Activity;
import android.util.Log;

import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;

public class SelveDex
{
	public static SelveDex getInstance()
    {
         return msInstance;
    }

    /**
     * Set only in the constructor.
     */
    protected static SelveDex msInstance;

	protected Activity mMainActivity;
	protected SelveDexInterface mInterfaceObj;

	public SelveDex(Activity activity)
	{
		Log.i("pasta", "SelveDex()");
		mMainActivity = activity;

        msInstance = this;
	}

    public void destroy()
    {
    }

	public void startSession()
	{
		ADBrixManager.startSession(getMainActivity());
	}
	
	public void endSession()
	{
		ADBrixManager.endSession();
	}
    
    public SelveDexInterface getInterfaceObj()
    {
        return mInterfaceObj;
    }
    
    public void setInterfaceObj(SelveDexInterface interfaceObj)
    {
        mInterfaceObj = interfaceObj;
    }
    
    public Activity getMainActivity()
    {
        return mMainActivity;
    }

	/**
	 * Reads the referral key from the ATRequestParameter built for the main activity.
	 */
	public long getReferralKey()
	{
  		ATRequestParameter atRequestParam = ATRequestParameter.getATRequestParameter(getMainActivity()); 

		return atRequestParam.getReferralKey();
	}

	public void onKakaoLogincSuccess()
	{
		ADBrixManager.firstTimeExperience("KakaoTalkConnectSuccess");
	}
}
