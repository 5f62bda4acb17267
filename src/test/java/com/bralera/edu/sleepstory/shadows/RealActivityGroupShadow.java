package com.bralera.edu.sleepstory.shadows;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's ShadowActivityGroup (whose getCurrentActivity() returns its own, unset field). */
@Implements(ActivityGroup.class)
public class RealActivityGroupShadow extends ShadowActivity {}
