package com.android.volley;

/** A class of the rich sample, in a package that the details screen recognises. */
public class RequestQueue {
}
