package com.example.sample.plain;

/** The plain sample's only class. */
public class MainActivity {
}
