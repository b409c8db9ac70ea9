package com.elmelio.app;

import com.elmelio.testing.AppTestBase;
import com.elmelio.testing.RecordingWebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {

    @Test
    public void startWithoutStoredUserOpensHomePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !RecordingWebView.LOADED.isEmpty());
        assertEquals("http://fixpos.example/ElmeLio/wap/home.do", RecordingWebView.LOADED.get(0));
    }
}
