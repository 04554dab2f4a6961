/*
 * Static Java bindings to the native library vadb, covering device search and connection, input
 * injection (mouse, touch, keys, text, button presses), rendering into a Bitmap, APK install and a
 * frame server. LoadLib must run before any native method is called, or the call fails with
 * UnsatisfiedLinkError.
 */
package com.alvovo.vadb;

import android.graphics.Bitmap;

public class VisualAdb
{

	public static void LoadLib()
	{
		System.loadLibrary("vadb");
	}

	public native static String searchDevices(int timeout);

	public native static boolean connect(String serialNumber);

	public native static boolean disconnect(String serialNumber);

	public native static int render(Bitmap bitmap);
	public native static int mouseMove(float x, float y);
	public native static int touchMove(float x, float y);
	public native static int sendText(String str);
	public native static int sendChar(char c);
	public native static int installApk(String srcFile);
	public native static void stopInstallApk();
	/**
	 * Returns an int status; ViewContentFragment treats a positive value as a failed send and
	 * shows the not-connected window.
	 */
	public native static int sendKeyEvent(int keycode);
	
	public native static int sendLeftButtonClick();
    public native static int sendLeftButtonDown();
    public native static int sendLeftButtonUp();
    public native static int sendRightButtonClick();
    public native static int sendRightButtonDown();
    public native static int sendRightButtonUp();
	public native static void init();
	public native static void cleanup();
	public native static boolean isServerAlive();


    // Frame server
    public native static int connectFrameServer(int width, int height);
    public native static int disconnectFrameServer();
}
