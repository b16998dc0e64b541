// Stand-in for the Baidu map SDK's MapPoi: a place label on the map tiles. The stand-in map draws no
// tiles, so none is ever tapped.
package com.baidu.mapapi.map;

/**
 * A place label shown by the map itself.
 */
public class MapPoi {
}
