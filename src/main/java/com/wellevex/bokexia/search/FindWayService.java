/*
 * Finds shortest routes between the key points of a floor graph and turns them into drawable
 * segments. init sizes the work arrays from the point count. GetBestWay then maps point IDs to
 * list indexes in wrapData, builds a symmetric weight matrix, runs dijkstra from the start index,
 * and reads the stored path string for the destination in getAllFoundLines. Paths stay in pathInfo
 * as point IDs joined by "-", so a later call with the same start reuses them without recomputing.
 * Callers reach the lazily created instance through getInstance.
 */
package com.wellevex.bokexia.search;

import android.text.TextUtils;
import android.util.SparseArray;

import com.wellevex.bokexia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FindWayService {
    private List<tKeyPoint> points;
    private List<tLine> lines;
    /**
     * Maps a point's list index to the path that reaches it, as point IDs joined by "-" and
     * starting with the start ID, e.g. "7-9-12".
     */
    private SparseArray<String> pathInfo = new SparseArray<String>();
    /**
     * Maps a list index to its point ID; wrapData fills it.
     */
    private SparseArray<Integer> wrapPoints = new SparseArray<Integer>();
    /**
     * Maps a point ID to its list index, the inverse of wrapPoints.
     */
    private SparseArray<Integer> wrapPointsReverse = new SparseArray<Integer>();

    /**
     * Weights between point indexes: 0 on the diagonal and Integer.MAX_VALUE where no line joins
     * two points.
     */
    private int[][] matirx;

    private int[] dis; // 源点到各点的当前最小权重
    private int[] mark; // 某点打开状态，1表示已求得权长，0表示没求得权长
    private static FindWayService instance;

    public static FindWayService getInstance() {
        if (instance == null) {
            instance = new FindWayService();
        }
        return instance;
    }

    /**
     * Must run before GetBestWay, because it sizes the matrix and the dis and mark arrays to the
     * number of points.
     */
    public void init(List<tKeyPoint> points, List<tLine> lines) {
        if (instance != null) {
            instance.points = points;
            instance.lines = lines;
            matirx = new int[points.size()][points.size()];
            dis = new int[points.size()];
            mark = new int[points.size()];
            // Clearing pathInfo means the next GetBestWay finds no cached path and rebuilds.
            clearData();
        }
    }

    private void clearData() {
        pathInfo.clear();
        wrapPoints.clear();
    }

    public List<Line> GetBestWay(int startid, int desid, BaseActivity activity) {
        List<Line> lineList = null;
        // pathInfo 以点的下标为键，路径以起点开头
        String path = pathInfo.get(wrapPointsReverse.get(desid, -1));
        // A cached path is reused only if it belongs to this start. With start 7, "7-9-12"
        // qualifies but "70-3" does not, because the test includes the dash.
        if (TextUtils.isEmpty(path) || !path.startsWith(startid + "-")) {
            long start = System.currentTimeMillis();
            wrapData(startid);
            dijkstra(wrapPointsReverse.get(startid));
            // Reports the rebuild time in milliseconds to the activity; a cache hit skips this
            // call.
            activity.onSearchCar(System.currentTimeMillis() - start);
        }
        lineList = getAllFoundLines(desid);
        return lineList;
    }

    /**
     * 包装数据：解客户的数据包装为本地数据
     *
     * @param startid
     */
    private void wrapData(int startid) {
        // Both maps are rebuilt from the current point list, so IDs from an earlier list do not
        // linger.
        wrapPoints.clear();
        wrapPointsReverse.clear();

        // 数据不对应，做一次隐射转换
        int i = 0;
        int size = points.size();
        tKeyPoint point;
        for (i = 0; i < size; i++) {
            point = points.get(i);
            wrapPoints.put(i, point.ID);
            wrapPointsReverse.put(point.ID, i);
        }

        // 初始化matrix
        for (i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (i == j) {
                    matirx[i][j] = 0;
                } else {
                    matirx[i][j] = Integer.MAX_VALUE;
                }
            }
            // Every path first holds only the start ID. A path still in this state after dijkstra
            // means the point was not reached.
            pathInfo.put(i, "" + startid);
        }

        // 初始化matrix中相邻的点的权重
        int startIndex;
        int stopIndex;
        for (tLine line : lines) {
            // 转换成距离矩阵
            startIndex = wrapPointsReverse.get(line.StartPoint);
            stopIndex = wrapPointsReverse.get(line.StopPoint);
            // Each line is stored in both directions, so the graph is undirected. A repeated line
            // overwrites the earlier weight.
            matirx[startIndex][stopIndex] = line.Weight;
            matirx[stopIndex][startIndex] = line.Weight;

            if (line.StartPoint == startid) {
                pathInfo.put(stopIndex, startid + "-" + line.StopPoint);
            }
            if (line.StopPoint == startid) {
                pathInfo.put(startIndex, startid + "-" + line.StartPoint);
            }
        }
    }

    /**
     * start为源点
     *
     * @param s
     */
    public void dijkstra(int s) {
        // s is a list index, not a point ID. dijkstra relies on wrapData having filled matirx and
        // pathInfo for the same start, and it leaves its results in dis and pathInfo.
        int j, k = -1;
        int weight;
        int min;

        int length = points.size();
        for (j = 0; j < length; j++) {
            mark[j] = 0; // 初始化：都为被找到
            dis[j] = matirx[s][j]; // j点的权重
        }
        mark[s] = 1; // 初始点：已为已被找到
        dis[s] = 0; // 初始点到自身的权重为0
        for (int i = 1; i < length; i++) { // 做N次，确保N个点都能找到
            min = Integer.MAX_VALUE;
            for (j = 0; j < length; j++) {
                if (mark[j] == 0 && dis[j] < min) { // 如果j点未被打开并且距离小于最大值
                    min = dis[j];
                    k = j; //记录当前最小的点K，到达K的权重为最小
                }
            }
            if (k == -1) { // 源点没有可到达的点
                break;
            }
            mark[k] = 1; //k点已被找到
            for (j = 0; j < length; j++) {
                weight = matirx[k][j]; //权重
                // 用到K点的权重+dis[k]>本来的权重则去掉
                int kWegiht = dis[k];
                int disWeight = dis[j];
                // If dis[k] or the edge weight is Integer.MAX_VALUE, the sum overflows to a
                // negative number (MAX_VALUE + 5 < 0), so finalWeight > 0 rules out unreachable
                // links.
                int finalWeight = weight + kWegiht;
                if (mark[j] == 0 && finalWeight > 0 && finalWeight < disWeight) {

                    dis[j] = matirx[k][j] + dis[k];//累加拓展
                    // The new path extends the path to k by j's point ID, so a path is the chain
                    // of predecessors ending at j.
                    String info = pathInfo.get(k) + "-" + String.valueOf(wrapPoints.get(j));
                    pathInfo.put(j, info);
                }
            }
        }
    }

    /**
     * Returns null when the destination has no stored path or when the path is only the start ID.
     * Otherwise it returns one Line per consecutive ID pair, so "7-9-12" gives 7 to 9 and 9 to 12.
     */
    private List<Line> getAllFoundLines(int desid) {
        List<Line> resultList = null;
        Line line;
        desid = wrapPointsReverse.get(desid);
        String path = pathInfo.get(desid);
        if (path == null)
            return resultList;
        String[] path_split = path.split("-");
        int len = path_split.length;
        if (len == 1)//如果仅有一个点，代表未找到路径，此时length为1
            return resultList;
        resultList = new ArrayList<Line>();
        for (int i = 0; i < len - 1; i++) {
            line = new Line();
            int startPoint = Integer.valueOf(path_split[i]);
            int endPoint = Integer.valueOf(path_split[i + 1]);
            int startIndex = wrapPointsReverse.get(startPoint);
            int endIndex = wrapPointsReverse.get(endPoint);
            tKeyPoint startPointObj = points.get(startIndex);
            tKeyPoint endPointObj = points.get(endIndex);
            line.startPointX = startPointObj.PointX;
            line.startPointY = startPointObj.PointY;
            line.endPointX = endPointObj.PointX;
            line.endPointY = endPointObj.PointY;
            resultList.add(line);
        }
        return resultList;
    }

    /**
     * Swaps in new point and line lists and clears cached paths without resizing matirx, dis or
     * mark, which keep the size set by the last init.
     */
    public void initWhenLocation(List<tKeyPoint> points, List<tLine> lines) {
        instance.points = points;
        instance.lines = lines;
        clearData();
    }

    /**
     * Returns a zero-length Line at the point with this ID, or null if no point has that ID.
     */
    public Line getPoint(int desid) {
        Line line = null;
        for (tKeyPoint point : points) {
            if (point.ID == desid) {
                line = new Line();
                line.endPointX = point.PointX;
                line.startPointX = point.PointX;
                line.endPointY = point.PointY;
                line.startPointY = point.PointY;
                break;
            }
        }
        return line;
    }
}
