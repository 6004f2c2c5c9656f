/*
 * Robolectric configurer that keeps the default Android instrumentation and stops Robolectric's
 * class loader from taking the org.apache.http package.
 */
package com.pribenor.changoapp;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Test host part: the app's Apache HttpClient is loaded whole from the class path, as a device
 * loads one client whole. Robolectric's android-all holds a few older org.apache.http classes (its
 * SSLSocketFactory among them) that would otherwise stand in for the client's own and break https.
 */
public class ApacheHttpConfigurer extends AndroidConfigurer {

	public ApacheHttpConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		// Added after super so the default rules are in place first; the excluded classes then
		// load from the parent class path.
		builder.doNotAcquirePackage("org.apache.http");
	}
}
