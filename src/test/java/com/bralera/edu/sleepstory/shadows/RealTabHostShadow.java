package com.bralera.edu.sleepstory.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's ShadowTabHost with nothing: every TabHost method runs for real. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {}
