/*
 * Traces the outer boundary of the first region of 1-valued pixels in a grid and encodes it as an
 * eight-direction chain code. TracingContour finds the start pixel, walks the boundary into
 * pChainCode, then calls ToLineTable to replay the codes from pStart into pvLineTable. DrawContour
 * replays the same codes, so it depends on the latest trace.
 */
package com.lz.extra;

import android.graphics.Point;
import android.util.Log;

import java.util.Iterator;
import java.util.Vector;

public class ContourProcessor {

	/**
	 * Indexed [previous code][next code]; the value decides how many copies (0, 1 or 2) of a point
	 * ToLineTable stores.
	 */
	int[][] nTable;
	/** OutPut ChainCode */

	Vector<Integer> pChainCode;
	/** OutPut all the points */

	Vector<Point> pvLineTable;

	public Vector<Integer> getpChainCode() {
		return pChainCode;
	}

	public Vector<Point> getPvLineTable() {
		return pvLineTable;
	}

	public Point getpStart() {
		return pStart;
	}

	Point pStart;

	/**
	 * Direction codes 0 to 7 start at right and turn clockwise on screen with y growing downward,
	 * so 2 is down and 6 is up.
	 */
	Point[] ptOffset = { new Point(1, 0), new Point(1, 1), new Point(0, 1),
			new Point(-1, 1), new Point(-1, 0), new Point(-1, -1),
			new Point(0, -1), new Point(1, -1) };

	public ContourProcessor() {

		nTable = new int[][] {
				{ 0, 2, 2, 2, 2, 0, 0, 0 }, // 右
				{ 0, 2, 2, 2, 2, 3, 0, 0 }, // 右下
				{ 0, 2, 2, 2, 2, 3, 3, 0 }, // 下
				{ 0, 2, 2, 2, 2, 3, 3, 3 }, // 左下
				{ 1, 0, 0, 0, 0, 1, 1, 1 }, // 左
				{ 1, 3, 0, 0, 0, 1, 1, 1 }, // 左上
				{ 1, 3, 3, 0, 0, 1, 1, 1 }, // 上
				{ 1, 3, 3, 3, 0, 1, 1, 1 } // 右上
		};

		pChainCode = new Vector<Integer>();
		pvLineTable = new Vector<Point>();
		pStart = new Point(0, 0);
	}

	public boolean TracingContour(int[][] pImageData, int nWidth, int nHeight) {
		int i = 0, j = 0, k = 0;
		int x = 0, y = 0;
		boolean bTracing = false;
		Point ptCurrent = new Point(0, 0);
		Point ptTemp = new Point(0, 0);
		int line[];
		pStart.x = 0;
		pStart.y = 0;
		pChainCode.clear();

		k = 0;
		// Raster scan from the top row; the first 1 becomes pStart. With no 1 at all, tracing is
		// skipped and the chain code stays empty.
		for (y = 0; y < nHeight; y++) {
			line = pImageData[y];
			for (x = 0; x < nWidth; x++) {
				if (line[x] != 1) {
					continue;
				}
				bTracing = true;
				pStart.x = x;
				pStart.y = y;
				Log.i("map", "ssss:"+x+","+y);
				break;
			}
			if(bTracing){
				break;
			}
		}
		

		ptCurrent.x = pStart.x;
		ptCurrent.y = pStart.y;
		while (bTracing) {
			bTracing = false;
			// A neighbour is accepted only if it is 1 and touches an in-bounds 0, so interior
			// pixels are never stepped onto.
			for (i = 0; i < 8; i++) {
				k = k & 7;
				x = ptCurrent.x + ptOffset[k].x;
				y = ptCurrent.y + ptOffset[k].y;
				if (x < 0 || x >= nWidth || y < 0 || y >= nHeight) {
					k++;
					continue;
				} // if
				if (pImageData[y][x] != 1) {
					k++;
					continue;
				} // if
				for (j = 0; j < 8; j++) {
					ptTemp.x = x + ptOffset[j].x;
					ptTemp.y = y + ptOffset[j].y;
					if (ptTemp.x < 0 || ptTemp.x >= nWidth || ptTemp.y < 0
							|| ptTemp.y >= nHeight) {
						continue;
					}
					if (pImageData[ptTemp.y][ptTemp.x] == 0) {
						bTracing = true;
						ptCurrent.x = x;
						ptCurrent.y = y;
						pChainCode.add(k);
						break;
					} // if
				} // for j
				if (bTracing) {
					break;
				}
				k++;
			} // for i
			if (bTracing) {
				// The walk also ends when no direction qualifies, as for a single isolated pixel.
				if (pStart.x == ptCurrent.x && pStart.y == ptCurrent.y) {
					bTracing = false;
				} // pStart.x
			} // if
			// Adding 6 wraps to two codes back, so the next search starts 90 degrees
			// counter-clockwise of the last step: after right (0) it begins at up (6).
			k += 6;
		} // while(bTracing)
		ToLineTable();
		return true;
	}

	private boolean ToLineTable() {
		Point ptCurrent = new Point(0, 0);
		pvLineTable.clear();
		pvLineTable.add(pStart);
		ptCurrent.x = pStart.x;
		ptCurrent.y = pStart.y;

		if (!pChainCode.isEmpty()) {
			// 遍历链码
			for (int i = 0; i != pChainCode.size() - 1; i++) {
				int x = pChainCode.get(i);
				int y = pChainCode.get(i + 1);

				ptCurrent.x += ptOffset[x].x;
				ptCurrent.y += ptOffset[x].y;
				Point tmpPoint = new Point(ptCurrent);
				switch (nTable[x][y]) {
				case 1:
				case 2:
					pvLineTable.add(tmpPoint);
					break;
				case 3:
					pvLineTable.add(tmpPoint);
					pvLineTable.add(tmpPoint);
					break;
				}// switch
			}// for

			pvLineTable.add(pStart);
		} else {
			pvLineTable.add(ptCurrent);
			pvLineTable.add(ptCurrent);
		}

		print();
		return true;
	}

	/**
	 * Marks each chain-code step with 1 in a new grid indexed [y][x]; a step outside it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	boolean DrawContour(int nWidth, int nHeight, Point ptStart) {
		Point ptCurrent = new Point(0, 0);
		int[][] image;
		int k = 0;
		image = new int[nHeight][nWidth];
		ptCurrent.x = ptStart.x;
		ptCurrent.y = ptStart.y;
		image[ptCurrent.y][ptCurrent.x] = 1;
		Iterator<Integer> iter = pChainCode.iterator();// 构造Vector序列容器迭代器
		while (iter.hasNext()) {
			k = iter.next();
			ptCurrent.x += ptOffset[k].x;
			ptCurrent.y += ptOffset[k].y;
			image[ptCurrent.y][ptCurrent.x] = 1;
		}// while
		return true;
	}// DrawContour

	private void print() {
		Log.i("map", "start:"+pStart.x+","+pStart.y);
		for(int i = 0; i < pChainCode.size(); i++){
			Log.i("map", pChainCode.get(i)+"");
			
		}
		for(int i = 0; i < pvLineTable.size(); i++){
			Log.i("map", pvLineTable.get(i).x+","+pvLineTable.get(i).y);
		}
	}
}
