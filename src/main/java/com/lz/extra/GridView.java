/*
 * Overlays a square cell grid on the map and converts an outline between map coordinates and
 * filled cells. A spot's polygon (loaded by a SELECT touch), or the current curMappoints, is
 * turned into cells by fillGridData and stored in flagArray. ContourProcessor then traces the
 * filled cells into vectPoints and an on-screen contourPath. In MODIFY mode touches toggle single
 * cells, and ADOPT re-traces the cells and converts the trace back into map coordinates, read
 * through getOutLineStr. All screen-to-map conversion calls the MapControler, so setMapcontroller
 * must run before touches, zooms or fills.
 */
package com.lz.extra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lz.map.ITouchCallBackHelper;
import com.lz.map.StaticFactory;
import com.miritra.draw.DrawDBTool;
import com.miritra.draw.MapControler;
import com.miritra.draw.PolygonTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@SuppressLint("DrawAllocation")
public class GridView extends View implements ITouchCallBackHelper{
	//模式变量
	public enum MODE {SELECT, MODIFY, ADOPT} 
	/**
	 * Decides how OnTouch handles taps; changeMode sets it, and initialize puts it back to SELECT.
	 */
	private MODE curMode=MODE.SELECT;
	//主要模块引用
	MapControler mapControler=null;
	
	/**
	 * Contour vertices from ContourProcessor, each a cell with x as its row and y as its column;
	 * convertArrayToScreenPoint swaps them back into screen x and y.
	 */
	Vector<Point> vectPoints=null;
	/**
	 * Outline polygon in map coordinates; fillGridData turns it into cells, and getContourMapCoord
	 * rebuilds it with the first vertex repeated at the end.
	 */
	List<PointF> curMappoints=null;
	/**
	 * Raw "polygon" value read from the database for the touched spot, before it is parsed.
	 */
	String pathStr="";
	Path contourPath=null;
	
	/**
	 * Grid lines are translucent gray, filled cells translucent red and the traced outline solid
	 * black.
	 */
	Paint defaultStrokePaint=new Paint();
	Paint defaultOutlinePaint;
	Paint defaultFillPaint ;
	int width;
	int height;
	int cellLength;//网格设置---单元格的大小
	/**
	 * setGridSize clamps cell sizes into the range from minCellLength to maxCellLength.
	 */
	int minCellLength;
	int maxCellLength;
	/**
	 * Indexed [column][row]. Each constructor allocates it for its width and height, sized for
	 * minCellLength so that any allowed cell size fits.
	 */
	int flagArray[][];//填充的标记矩阵
	/**
	 * Column and row counts of flagArray, set only by the constructor that takes a height.
	 */
	int _x,_y;
	String curSpotName,curSpotID;

	public String getOutLineStr(){
		return PolygonTool.convertPointsToStr(this.curMappoints);
	}
	

	public int getMinCellLength() {
		return minCellLength;
	}


	public void setMinCellLength(int minCellLength) {
		this.minCellLength = minCellLength;
	}


	public int getMaxCellLength() {
		return maxCellLength;
	}


	public void setMaxCellLength(int maxCellLength) {
		this.maxCellLength = maxCellLength;
	}


	public int getCellLength() {
		return cellLength;
	}

	public GridView(Context context) {
		super(context);
		defaultStrokePaint.setAntiAlias(true);
		defaultStrokePaint.setStyle(Style.STROKE);
		defaultStrokePaint.setColor(Color.GRAY);
		defaultStrokePaint.setAlpha(50);
		defaultStrokePaint.setStrokeWidth(1);
		
		defaultOutlinePaint= new Paint();
		defaultOutlinePaint.setAntiAlias(true);
		defaultOutlinePaint.setStyle(Style.STROKE);
		defaultOutlinePaint.setColor(Color.BLACK);
		defaultOutlinePaint.setStrokeWidth(1);
		
		defaultFillPaint = new Paint();
		defaultFillPaint.setAntiAlias(true);
		defaultFillPaint.setStyle(Style.FILL_AND_STROKE);
		defaultFillPaint.setColor(Color.RED);
		defaultFillPaint.setAlpha(95);
		defaultFillPaint.setStrokeWidth(1);
		
		width=500;//默认值
		height=600;
		cellLength=30;
		minCellLength=20;
		maxCellLength=60;
		
		// The screen size in StaticFactory replaces the 500 by 600 defaults; e.g. a width of 1080
		// with minCellLength 20 gives 1080/20+5 = 59 columns.
		width=StaticFactory.screenWidth;
		height=StaticFactory.screenHeight;
		flagArray=new int[width/minCellLength+5][height/minCellLength+5];
		
		Log.i("str", "lsize:"+width+","+height);
	}
	
	public GridView(Context context,int h) {
		super(context);
		defaultStrokePaint.setAntiAlias(true);
		defaultStrokePaint.setStyle(Style.STROKE);
		defaultStrokePaint.setColor(Color.GRAY);
		defaultStrokePaint.setAlpha(50);
		defaultStrokePaint.setStrokeWidth(1);
		
		defaultOutlinePaint= new Paint();
		defaultOutlinePaint.setAntiAlias(true);
		defaultOutlinePaint.setStyle(Style.STROKE);
		defaultOutlinePaint.setColor(Color.BLACK);
		defaultOutlinePaint.setStrokeWidth(1);
		
		defaultFillPaint = new Paint();
		defaultFillPaint.setAntiAlias(true);
		defaultFillPaint.setStyle(Style.FILL_AND_STROKE);
		defaultFillPaint.setColor(Color.RED);
		defaultFillPaint.setAlpha(95);
		defaultFillPaint.setStrokeWidth(1);
		
		width=500;//默认值
		height=600;
		cellLength=30;
		minCellLength=20;
		maxCellLength=60;
		

		width=StaticFactory.screenWidth;
		// Height comes from the caller, width from the screen.
		height=h;
		_x=width/minCellLength+5;
		_y=height/minCellLength+5;
		flagArray=new int[_x][_y];
		Log.i("str", "lsize:"+_x+","+_y);
	}

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultStrokePaint.setAntiAlias(true);
		defaultStrokePaint.setStyle(Style.STROKE);
		defaultStrokePaint.setColor(Color.GRAY);
		defaultStrokePaint.setAlpha(50);
		defaultStrokePaint.setStrokeWidth(1);
		
		defaultOutlinePaint= new Paint();
		defaultOutlinePaint.setAntiAlias(true);
		defaultOutlinePaint.setStyle(Style.STROKE);
		defaultOutlinePaint.setColor(Color.BLACK);
		defaultOutlinePaint.setStrokeWidth(1);
		
		defaultFillPaint = new Paint();
		defaultFillPaint.setAntiAlias(true);
		defaultFillPaint.setStyle(Style.FILL_AND_STROKE);
		defaultFillPaint.setColor(Color.RED);
		defaultFillPaint.setAlpha(95);
		defaultFillPaint.setStrokeWidth(1);
		
		width=500;//默认值
		height=600;
		cellLength=30;
		minCellLength=20;
		maxCellLength=60;
		// Sized for the 500 by 600 defaults: 500/20+5 = 30 columns and 600/20+5 = 35 rows.
		flagArray=new int[width/minCellLength+5][height/minCellLength+5];
	}

	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultStrokePaint.setAntiAlias(true);
		defaultStrokePaint.setStyle(Style.STROKE);
		defaultStrokePaint.setColor(Color.GRAY);
		defaultStrokePaint.setAlpha(50);
		defaultStrokePaint.setStrokeWidth(1);
		
		defaultOutlinePaint= new Paint();
		defaultOutlinePaint.setAntiAlias(true);
		defaultOutlinePaint.setStyle(Style.STROKE);
		defaultOutlinePaint.setColor(Color.BLACK);
		defaultOutlinePaint.setStrokeWidth(1);
		
		defaultFillPaint = new Paint();
		defaultFillPaint.setAntiAlias(true);
		defaultFillPaint.setStyle(Style.FILL_AND_STROKE);
		defaultFillPaint.setColor(Color.RED);
		defaultFillPaint.setAlpha(95);
		defaultFillPaint.setStrokeWidth(1);
		
		width=500;//默认值
		height=600;
		cellLength=30;
		minCellLength=20;
		maxCellLength=60;
		flagArray=new int[width/minCellLength+5][height/minCellLength+5];
	}

	/**
	 * Changes only the extent that is drawn and filled; flagArray keeps its constructed size.
	 */
	public void setSize(int x, int y){
		width=x;
		height=y;
	}
	
	public void generateContour(){
		ContourProcessor contourProcessor=new ContourProcessor();
    	// The row count h is passed before the column count w, the reverse of flagArray's
    	// [column][row] indexing.
    	int w = width/cellLength;
    	int h = height/cellLength;
     	contourProcessor.TracingContour(flagArray, h, w);
     	vectPoints = contourProcessor.getPvLineTable();
     	// The path starts at the first vertex and joins the rest in order, and close() links the
     	// last vertex back to the first.
     	PointF pF = this.convertArrayToScreenPoint(vectPoints.get(0));
     	if(contourPath!=null)
     		contourPath.reset();
     	contourPath = new Path();
     	contourPath.moveTo(pF.x, pF.y); 			    	        	
     	for(int i=1; i<vectPoints.size(); i++)
     	{
     		pF = this.convertArrayToScreenPoint(vectPoints.get(i));
     		Log.i("str", "point:"+pF.x+","+pF.y);
     		contourPath.lineTo(pF.x, pF.y); 
     	}
     	Log.i("str", "----num----"+vectPoints.size());
     	contourPath.close();
	}
	
	public void getContourMapCoord(){
		if(vectPoints==null||vectPoints.size()<=0)
			return;
     	// Vertices pass through screen coordinates first, so the result depends on the map's
     	// current zoom and scroll.
     	curMappoints=new ArrayList<PointF>();
     	for(int i=0; i<vectPoints.size(); i++)
     	{
     		PointF pF = this.convertArrayToScreenPoint(vectPoints.get(i));
     		curMappoints.add(getMapCoordinateFromScreen(pF));
     	}
     	// Repeating the first vertex closes the ring in the stored list.
     	PointF pF = this.convertArrayToScreenPoint(vectPoints.get(0));
     	curMappoints.add(getMapCoordinateFromScreen(pF));
     	Log.i("str", PolygonTool.convertPointsToStr(curMappoints));
	}
	
	public void fillGridData() {		
		this.initFlag();
		
		// Offsets of cell corners and edge midpoints, clockwise from top-left; k steps by 2, so
		// only the four corners are tested.
		float offset[][]={{0,0},{0.5f,0},{1,0},{1,0.5f},{1,1},{0.5f,1},{0,1},{0,0.5f}};
		int i=0,j=0;
		int m = width/cellLength;
    	int n = height/cellLength;
		// Without an outline the grid stays cleared and no contour is traced.
		if(curMappoints!=null){
			// Inclusive bounds take in cell indices m and n, which may reach past the edge; e.g.
			// width 500 and cellLength 30 give m = 16, whose cell spans 480 to 510.
			for(i=0;i<=m;i++){
				for(j=0;j<=n;j++){
					for(int k=0;k<8;k+=2){
						// A cell is filled as soon as any corner, mapped into map coordinates,
						// lies inside the outline; e.g. with cellLength 30, cell (2,1) tests
						// (60,30), (90,30), (90,60) and (60,60).
						PointF center=new PointF((i+offset[k][0])*cellLength, (j+offset[k][1])*cellLength);
						PointF centerMap=getMapCoordinateFromScreen(center);
						if(PolygonTool.pointInPolygon(centerMap, curMappoints)){
							flagArray[i][j]=1;
							break;
						}
					}
				}
			}
			generateContour();
		}
	}
	
	private void initialize(){
		curMode=MODE.SELECT;
		if(vectPoints!=null){
			vectPoints.clear();
			vectPoints=null;
		}
		if(curMappoints!=null){
			curMappoints.clear();
			curMappoints=null;
		}
		if(contourPath!=null){
			contourPath.reset();
			contourPath=null;
		}
		pathStr="";
		// cellLength is reset before initFlag, so initFlag clears the range of the default
		// 30-pixel grid.
		cellLength=30;
		curSpotName="";
		curSpotID="";
		
		initFlag();
	}
	
	/** 
	 * 1、绘制网格图 
	 * 2、填充数据 
	 * 3、绘制外轮廓
	 * */  
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画网格图
        int i=0;
        // Lines are drawn at each multiple of cellLength up to and including height and width, so
        // the last row or column of cells may be cut off at the edge.
        for (i = 0; i *cellLength <= height; i++) {
            canvas.drawLine(0, i *cellLength, 0 + width, i *cellLength, defaultStrokePaint);
        }
        for (i = 0; i *cellLength <= width; i++) {
            canvas.drawLine(i *cellLength, 0, i *cellLength, 0 + height, defaultStrokePaint);
        }
        // 填充数据
    	int m = width/cellLength;
    	int n = height/cellLength;
    	// Uses the same inclusive ranges as fillGridData, so every cell it can flag is drawn.
    	for (i=0;i<=m;i++){
	    	for(int j=0;j<=n;j++){
	    		if(1==flagArray[i][j])
	    			canvas.drawRect(i*cellLength, j*cellLength, (i+1)*cellLength, (j+1)*cellLength, defaultFillPaint);
	    	}
    	}
    	// 绘制外轮廓
    	if(contourPath!=null && !contourPath.isEmpty()){
     	    canvas.drawPath(contourPath, defaultOutlinePaint);
    	}
    }
    
	/**
	 * 重新绘制之前的初始化操作
	 */
	private void initFlag() {
		// Only cells within the current cellLength's range are cleared; cells flagged under a
		// smaller cell size beyond that range keep their value.
		int m = width/cellLength;
	   	int n = height/cellLength;
		for(int i=0;i<=m;i++){
			for (int j = 0; j <=n; j++) {
				flagArray[i][j] = 0;
			}
		}
		if(contourPath!=null)
			contourPath.reset();
	}
	
	private PointF convertArrayToScreenPoint(Point t){
		// Places a contour vertex at the centre of its cell: Point(2,3) with cellLength 30 becomes
		// screen (3.5*30, 2.5*30) = (105, 75).
		return new PointF((t.y+0.5f)*cellLength, (t.x+0.5f)*cellLength);
	}

	public void setMapcontroller(MapControler mapControler) {
		this.mapControler = mapControler;
	}
	
	/** The map's own conversions, so the grid follows the map as DrawView draws it. */
	public  PointF getScreenCoordinateFromMap(PointF mapCoord){
		return mapControler.getScreenCoordinateFromMap(mapCoord);
	}

	public PointF getMapCoordinateFromScreen(PointF screenCoord){
		return mapControler.getMapCoordinateFromScreen(screenCoord);
	}

	
	public void hideGridView(){
		this.setVisibility(View.GONE);
	}
	
	public void showGridView(){
		this.setVisibility(View.VISIBLE);
	}
	
	public void setGridSize(int cellLen){
		// With the defaults, 10 becomes 20 and 80 becomes 60; the outline is then turned into
		// cells again at the new size.
		if(cellLen<minCellLength) cellLen=minCellLength;
		if(cellLen>maxCellLength) cellLen=maxCellLength;
		this.cellLength=cellLen;
		this.fillGridData();
		invalidate();
	}
	
	public void changeMode(int modeID){
		// Lookup by ordinal: 0 is SELECT, 1 MODIFY, 2 ADOPT; any other value throws
		// ArrayIndexOutOfBoundsException.
		curMode=MODE.values()[modeID];
		switch (curMode) {
		case SELECT:
			// SELECT clears both the outline and the cells, and waits for a touch to load a spot.
			if(curMappoints!=null){
				curMappoints.clear();
			}
			if(contourPath!=null){
				contourPath.reset();
			}
			this.initFlag();
			invalidate();
			break;
		// Keeps flagArray so the filled cells can be toggled one by one, but drops the outline
		// they came from.
		case MODIFY:
			if(curMappoints!=null){
				curMappoints.clear();
			}
			if(contourPath!=null){
				contourPath.reset();
			}
			invalidate();
			break;
		case ADOPT:
			// Traces the edited cells and turns the trace into curMappoints, which getOutLineStr
			// then returns.
			generateContour();
			getContourMapCoord();
			invalidate();
			break;
		default:
			break;
		}
	}
	
	void modify(){
		//---------------修改后将地图中的绘制轮廓删除------------
        if(mapControler.getCurrentSpotID()==null&&curMappoints!=null)
        	curMappoints.clear();
        if(contourPath!=null){
        	contourPath.reset();
        }
        invalidate();
	}
	
	@Override
	public void OnZoom(float scale, float x, float y) {
		// Zooming and scrolling change the screen-to-map mapping, so the cells are recomputed.
		this.zoomAndScroll();
	}

	@Override
	public void OnScroll(float x, float y) {
		this.zoomAndScroll();
	}

	@Override
	public void OnTouch(float mx, float my) {
		// Converts the touch position to cell indices by integer division: (95, 40) with
		// cellLength 30 gives column 3, row 1.
		int x = (int) (mx /cellLength);
		int y = (int) (my / cellLength);
		curSpotID=mapControler.getCurrentSpotID();
		switch (curMode) {
		case SELECT:
			this.initFlag();
			if(curMappoints!=null){
				curMappoints.clear();
	        }
			// Loads the outline of the map's current spot from the map's database file and turns
			// it into cells.
			DrawDBTool dbTool = new DrawDBTool(this.getContext());
			dbTool.setDBName(mapControler.getDbfile());
	        Map<String, String> spotInfo = dbTool.getSpotOutlineInfo(curSpotID);
	        pathStr = spotInfo.get("polygon");
	        if(spotInfo!=null && spotInfo.size()>0){	        	
		        curMappoints = PolygonTool.parsePoints(pathStr);
	        	fillGridData();
	        }
	        invalidate();
			break;
		case MODIFY:
			// Toggles the tapped cell between 0 and 1.
			flagArray[x][y] = (flagArray[x][y] + 1) % 2;
            invalidate();
			break;

		default:
			break;
		}
	}

	private void zoomAndScroll(){
		switch (curMode) {
		case SELECT:
		case MODIFY:
		case ADOPT:
			// This runs in every mode. Because fillGridData starts with initFlag, cells toggled in
			// MODIFY are replaced by those derived from curMappoints.
			this.fillGridData();
			invalidate();
			break;

		default:
			break;
		}
	}
	@Override
	public void OnMapChange(boolean isMallDBchanged) {
		// Resets everything, including the cell size, to the SELECT start state.
		initialize();
		this.invalidate();
	}
	
}
