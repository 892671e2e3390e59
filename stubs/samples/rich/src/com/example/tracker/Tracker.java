package com.example.tracker;

/** A class of the rich sample, in a package that the details screen recognises. */
public class Tracker {
}
