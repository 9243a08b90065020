/*
 * Single image marker floated over a MapLayout. Construction creates the ImageView, adds it,
 * registers this object with the map layout, then hides it. A pin call records the map's current
 * dbfile and floor, fixes both the map and screen coordinates, optionally starts a bobbing
 * animation and shows the icon. Scroll shifts the screen point and recomputes the map point, zoom
 * rebuilds the screen point from the map point, and moveOverlayTo places the image with its bottom
 * centre on the screen point. A floor change hides the icon unless it matches the floor it was
 * pinned on.
 */
package com.obrilix.overflot;

import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.miritra.draw.MapLayout;

/**
 * 覆盖物类
 */

public class OverlayIcon implements IMapfloatView {

	enum IconType {
		FACILITY, START_END_POINT
	}

	protected ImageView	iconView;
	protected PointF	ScreenCoord;
	protected PointF	MapCoord;
	protected MapLayout	mapLayout;
	protected int		drawable;
	/**
	 * Passed back to the click listener; it stays -1 only if no constructor sets it.
	 */
	int					id					= -1;							// 标识自身的id
	/**
	 * When true, every pin call restarts the bobbing animation.
	 */
	boolean				flag				= false;
	Animation			ivAnimation;
	protected IconType	iconType			= IconType.FACILITY;
	protected boolean	isVisible			= false;
	/** 覆盖物所在楼层 */
	public String		dbfile;
	public String		floor;

	public interface IClickListener {
		// 点击覆盖物时把自身覆盖物id传给外界回调做业务处理
		public void onClick(int id);
	}

	// 识别点击事件
	IClickListener	listener;

	public void setOnclickListener(IClickListener listener) {
		this.listener = listener;
	}

	private void setListener() {
		// Clicks forward this icon's id and do nothing while no listener is set.
		iconView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (listener != null) {
							listener.onClick(id);
						}
					}
				});
	}
	/**
	 * Multiplies the laid-out width and height in moveOverlayTo; a 40px view at scale 1.5 is laid
	 * out 60px wide.
	 */
	float	imageScale	= 1.f;	// 图片的缩放比例

	// 添加一个初始动画
	public OverlayIcon(MapLayout mapLayout, int drawable, boolean actAnima, int id) {
		this.id = id;
		flag = actAnima;
		init(mapLayout, drawable);
		setListener();
	}

	/**
	 * 自定义动画
	 * 
	 * @param animation
	 */
	public void setCustomerAnitation(Animation animation) {
		// Storing the animation lets hideOverlay cancel it later.
		ivAnimation = animation;
		iconView.setAnimation(animation);
	}

	// 自定设置图片的缩放比例
	public OverlayIcon(MapLayout mapLayout, int drawable, float iScale, boolean actAnima, int id) {
		this.id = id;
		imageScale = iScale;
		flag = actAnima;
		init(mapLayout, drawable);
		setListener();
	}

	private void init(MapLayout mapLayout, int drawable) {
		this.mapLayout = mapLayout;
		this.drawable = drawable;
		iconView = new ImageView(mapLayout.getContext());
		iconView.setImageResource(drawable);
		ScreenCoord = new PointF();
		// Until a pin call, the map coordinate corresponds to the screen origin (0,0).
		MapCoord = mapLayout.getMapCoordinateFromScreen(ScreenCoord);
		addToMap();
		// Hidden at creation, so nothing appears until a pin call shows it.
		hideOverlay();
	}

	// 设置动画效果，可自由组装各种动画
	public void setAnimation() {
		// Moves up 25 px and back over 800 ms. REVERSE with INFINITE repeats keeps it bobbing until
		// hideOverlay cancels it.
		ivAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -25.0f);
		ivAnimation.setDuration(800);
		ivAnimation.setRepeatCount(Animation.INFINITE);
		ivAnimation.setRepeatMode(Animation.REVERSE);
		ivAnimation.setFillAfter(false);
		iconView.setAnimation(ivAnimation);
	}

	@Override
	public void setmaplayout(MapLayout maplayout) {
		this.mapLayout = maplayout;

	}

	@Override
	public void addToMap() {
		mapLayout.addView(iconView);
		mapLayout.addOverlayIcon(this);
	}

	@Override
	public void initOverlay() {
		// Adds only the image view, without the map-layout registration that addToMap performs.
		Log.d("jjj", "add");
		mapLayout.addView(iconView);

	}

	@Override
	public void onmeasure() {
		// Measured at a fixed 40 by 40 pixels whatever the drawable's size.
		iconView.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));

	}

	@Override
	public void hideOverlay() {
		Log.i("lz", "hideOverlay");
		// The animation is cancelled and cleared before hiding so that an infinite repeat stops.
		if (ivAnimation != null) {
			ivAnimation.cancel();
			iconView.clearAnimation();
		}
		iconView.setVisibility(View.INVISIBLE);
		isVisible = false;

	}

	@Override
	public void moveOverlayTo() {
		// For example, a 40x40 view at scale 1 with the screen point (100,200) is laid out at left
		// 80, top 160, right 120, bottom 200, so its bottom centre sits on the point.
		int popupWidth = (int) (iconView.getWidth() * imageScale);
		int popupHeight = (int) (iconView.getHeight() * imageScale);
		int popupLeft = (int) (ScreenCoord.x - popupWidth / 2);
		int popupRight = (int) (ScreenCoord.x + popupWidth / 2);
		int popupTop = (int) (ScreenCoord.y - popupHeight);
		int popupBottom = (int) (ScreenCoord.y);
		iconView.layout(popupLeft, popupTop, popupRight, popupBottom);

	}

	public void setScale(float mScale) {
		imageScale = mScale;
	}

	public void pinAtMapWithScreenCoord(PointF pointF) {
		// The caller's PointF is kept as is, so later scrolls change that same object in place.
		this.ScreenCoord = pointF;
		// The floor tag is taken from the map at pin time; OnMapchange and showOverlay(db,
		// floorName) compare against it.
		dbfile = mapLayout.getDbfile();
		floor = mapLayout.getFloor();
		this.MapCoord = mapLayout.getMapCoordinateFromScreen(pointF);
		if (flag) {
			setAnimation();
		}

		showOverlay();
	}

	@Override
	public void overlayScrollByDistance(float distanceX, float distanceY) {
		// The screen point moves opposite to the scroll distance; distanceX 30 moves the icon 30px
		// left.
		ScreenCoord.x -= distanceX;
		ScreenCoord.y -= distanceY;
		MapCoord = mapLayout.getMapCoordinateFromScreen(ScreenCoord);

	}

	@Override
	public void pinAtMapWithMapCoord(PointF pointF) {
		this.MapCoord = pointF;
		dbfile = mapLayout.getDbfile();
		floor = mapLayout.getFloor();
		this.ScreenCoord = mapLayout.getScreenCoordinateFromMap(pointF);
		if (flag) {
			setAnimation();
		}

		showOverlay();

	}

	@Override
	public void showOverlay() {
		// The map is always invalidated and asked for layout, even if the icon was already
		// visible.
		if (iconView.getVisibility() != View.VISIBLE) {
			iconView.setVisibility(View.VISIBLE);
		}
		isVisible = true;

		mapLayout.invalidate();
		mapLayout.requestLayout();
	}

	@Override
	public void OnMapClick(PointF pF) {

	}

	@Override
	public void OnMapScroll(float distanceX, float distanceY) {
		overlayScrollByDistance(distanceX, distanceY);
	}

	@Override
	public void zoom() {
		// The map point is what survives zoom; the screen point is recomputed from it each time.
		ScreenCoord = mapLayout.getScreenCoordinateFromMap(MapCoord);
	}

	public PointF getScreenCoord() {
		return ScreenCoord;
	}

	public PointF getMapCoord() {

		return MapCoord;
	}

	@Override
	public void OnMapchange(String filename, String floorname) {
		// An icon never pinned has no tags and is always hidden; otherwise it is hidden unless
		// both the file and the floor match. A match leaves it as it was rather than showing it.
		if (dbfile == null || floor == null) {
			hideOverlay();
		} else if (!dbfile.equals(filename) || !floor.equals(floorname)) {
			hideOverlay();
		}
	}

	@Override
	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * 在本楼层才显示图标
	 */
	public void showOverlay(String db, String floorName) {
		// Shows the icon only if it was pinned on exactly this file and floor.
		if (dbfile != null && floor != null && dbfile.equals(db) && floor.equals(floorName)) {
			showOverlay();
		}
	}
}
