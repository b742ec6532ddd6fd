package com.belravel.common.android.integrations;

import com.belravel.common.android.util.AbstractYcUrlResolver;

/**
 * A link resolver that an integration (an outside service's screens) adds to the app's resolver.
 */
public abstract class IntegrationYCUrlResolver extends AbstractYcUrlResolver
{
}
