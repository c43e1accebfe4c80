/* Stand-in for the AppLovin MAX SDK (not served here): the SDK initialises and serves no native ad. */
package com.applovin.mediation;

public interface MaxError {
}
