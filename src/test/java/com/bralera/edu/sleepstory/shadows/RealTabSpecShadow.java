package com.bralera.edu.sleepstory.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Replaces Robolectric's ShadowTabSpec with nothing. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {}
