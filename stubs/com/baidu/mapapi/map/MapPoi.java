package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MapPoi (outside code, not served by any registry): a named place
 * on the map. The stand-in map shows none, so none is ever tapped.
 */
public class MapPoi {
}
