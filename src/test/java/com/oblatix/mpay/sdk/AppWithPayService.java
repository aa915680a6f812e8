package com.oblatix.mpay.sdk;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import payservice.PayServiceStub;

/** An app's activity with the SDK initialised against a running pay service stand-in. */
public abstract class AppWithPayService {
    protected PayServiceStub service;
    protected Activity activity;
    protected final Callbacks callbacks = new Callbacks();

    @Before
    public void setUp() throws Exception {
        service = new PayServiceStub("10001", "@k3y-for-10001", "wx10001");
        service.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaySdk.init(activity);
    }

    @After
    public void tearDown() throws Exception {
        service.stop();
    }
}
