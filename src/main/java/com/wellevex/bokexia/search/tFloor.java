/*
 * Parses a downloaded map buffer into floors, each with a name, raw map bytes, key points and
 * lines. GetFloors splits the outer buffer into per-floor slices, and FromBuffer decodes each
 * slice with StaticClass's big-endian int and UTF-8 readers.
 */
package com.wellevex.bokexia.search;

import java.util.ArrayList;
import java.util.List;

public class tFloor {
	public int ID;
	public int ParklotID;
	public String FloorName;
	public byte[] Map;
	public List<tKeyPoint> Points;
	public List<tLine> Lines;


	/**
	 * The layout is a 4-byte count N, then N 4-byte lengths, then the N floor blocks back to back.
	 * With lengths 100 and 80, the blocks start at bytes 12 and 112.
	 */
	public static List<tFloor> GetFloors(byte[] buff) {
		List<tFloor> floors = new ArrayList<tFloor>();

		int size = StaticClass.GetInt(buff);
		List<Integer> list_length = new ArrayList<Integer>();

		int hpos = 4;
		for (int i = 0; i < size; i++) {
			list_length.add(StaticClass.GetInt(buff, hpos));

			hpos += 4;
		}

		for (Integer lenght : list_length) {
			byte[] mBuff = new byte[lenght];
			System.arraycopy(buff, hpos, mBuff, 0, lenght);
			hpos += lenght;

			tFloor floor = new tFloor();
			floor.FromBuffer(mBuff);
			floors.add(floor);
		}

		return floors;
	}

	public void FromBuffer(byte[] buff) {
		// A 16-byte header gives the sizes of the name, map, point and line sections, which follow
		// in that order.
		int floorlen = StaticClass.GetInt(buff, 0);
		int maplen = StaticClass.GetInt(buff, 4);
		int pointlen = StaticClass.GetInt(buff, 8);
		int linelen = StaticClass.GetInt(buff, 12);

		byte[] bfloor = new byte[floorlen];
		byte[] bmap = new byte[maplen];
		byte[] bpoint = new byte[pointlen];
		byte[] bline = new byte[linelen];

		int hpos = 16;

		System.arraycopy(buff, hpos, bfloor, 0, floorlen);
		hpos += floorlen;

		System.arraycopy(buff, hpos, bmap, 0, maplen);
		hpos += maplen;

		System.arraycopy(buff, hpos, bpoint, 0, pointlen);
		hpos += pointlen;

		System.arraycopy(buff, hpos, bline, 0, linelen);


		this.Points = new ArrayList<tKeyPoint>();
		this.Lines = new ArrayList<tLine>();

		// 数据提取
		for (int i = 0; i < pointlen; i += 64) {
			// Each point record is 64 bytes: X, Y and ID ints, then a 20-byte name and a 32-byte
			// description, with NUL padding stripped.
			tKeyPoint point = new tKeyPoint();
			point.PointX = StaticClass.GetInt(bpoint, i);
			point.PointY = StaticClass.GetInt(bpoint, i + 4);
			point.ID = StaticClass.GetInt(bpoint, i + 8);
			point.Name = StaticClass.GetString(bpoint, i + 12, 20).replace("\0", "");
			point.Description = StaticClass.GetString(bpoint, i + 32, 32).replace("\0", "");
			this.Points.add(point);
		}

		// Each line record is 12 bytes: start point ID, stop point ID and weight.
		for (int i = 0; i < linelen; i += 12) {
			tLine line = new tLine();
			line.StartPoint = StaticClass.GetInt(bline, i);
			line.StopPoint = StaticClass.GetInt(bline, i + 4);
			line.Weight = StaticClass.GetInt(bline, i + 8);
			this.Lines.add(line);
		}

		this.FloorName = StaticClass.GetString(buff, 16, floorlen).replace("\0", "");
		this.Map = bmap;
	}
}
