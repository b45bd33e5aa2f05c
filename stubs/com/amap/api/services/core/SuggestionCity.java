// Stand-in for the AMap search SDK: a suggested city; the stand-in POI search suggests none.
package com.amap.api.services.core;

public class SuggestionCity {
}
