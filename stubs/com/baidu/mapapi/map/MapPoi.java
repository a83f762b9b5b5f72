/* Stand-in for the Baidu map SDK's MapPoi: a labelled place on the base map. This map draws none, so none is ever clicked. */
package com.baidu.mapapi.map;

public class MapPoi {
}
