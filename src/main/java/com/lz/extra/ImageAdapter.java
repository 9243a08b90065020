/*
 * Supplies a Gallery with thumbnails of the image files in one folder whose names start with a
 * given prefix. The constructor lists the matching names once through getImageNames. getView joins
 * each name with picpath and decodes a downscaled bitmap with getBitmap into a fixed 200 by 200
 * ImageView. Files added to the folder later are not picked up.
 */
package com.lz.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;

public class ImageAdapter extends BaseAdapter {
	private Context mContext = null;
	public String picpath = null;
	/**
	 * File names only, without the folder; fixed at construction, and their number is getCount.
	 */
	private String[] myImageNames = null;
	public String positionName = null;

	public ImageAdapter(Context c, String path, String position){
		mContext = c;
		this.picpath = path;
		this.positionName = position;
		myImageNames = getImageNames(picpath, positionName);
	}
	
	public static String[] getImageNames(String folderPath, String positionName) {
		File folder=new File(folderPath);
		String[]fileNames=folder.list();
		// A missing or unreadable folder gives an empty array instead of null.
		if(fileNames==null)
			return new String[0];
		int imageFileNums=0;
		File file=null;
		
		 // The first pass counts matches so the second can fill an array of exact size; both
		 // passes apply the same test to the same listing, so j never passes imageFileNums.
		 for(int i=0;i<fileNames.length;i++)
	    {
	    	file=new File(folderPath+"/"+fileNames[i]);
	    	if(file.isDirectory() == false && isMyImageFile(file.getName(), positionName)){   		
	    		imageFileNums++;
	    	}
	    }
		 String[]imageNames=new String[imageFileNums];
		 int j=0;
		 for(int i=0;i<fileNames.length;i++)
		 {
			 file=new File(folderPath+"/"+fileNames[i]);
		    if(file.isDirectory() == false && isMyImageFile(file.getName(), positionName)){    	
				imageNames[j]=file.getName();
				j++;
		    }
		 }
		return imageNames;
	}
	

	private static boolean isMyImageFile(String fileName,String pre) {
		// 文件名须以 pre 开头，且扩展名为 jpg、png 或 bmp
		try{
			// A name shorter than the prefix throws StringIndexOutOfBoundsException here, which
			// the catch turns into false; e.g. prefix "A12" and name "A12_1.JPG" match, with
			// extension "JPG".
			String fileStart= fileName.substring(0,pre.length());
			if(fileStart.equalsIgnoreCase(pre))
			{
				// A name with no dot gives lastIndexOf -1, so the whole name is compared as the
				// extension.
				String fileEnd = fileName.substring(fileName.lastIndexOf(".")+1,fileName.length());
		    	if(fileEnd.equalsIgnoreCase("jpg")){
		    		return true;
		    	}
		    	else if (fileEnd.equalsIgnoreCase("png")) {
		    		return true;
				}
		    	else if (fileEnd.equalsIgnoreCase("bmp")) {
					return true;
				}
				 else {
				 return false;			 
				}
			}else {
				return false;
			}
			
		}catch(StringIndexOutOfBoundsException e){
			
		}
		return false;
	}

	@Override
	public int getCount() {
		return myImageNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the file name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call creates a new ImageView and decodes the file again.
		ImageView imageView = new ImageView(mContext);
		Bitmap bitmap = getBitmap(picpath + "/" + myImageNames[position]);
		imageView.setImageBitmap(bitmap);
		imageView.setLayoutParams(new Gallery.LayoutParams(200, 200));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return imageView;
	}
	public Bitmap getBitmap(String path) {
		Options option=new Options();
		option.inJustDecodeBounds=true;
		// With inJustDecodeBounds set, this pass returns null and only fills outWidth and
		// outHeight.
		Bitmap bitmap=BitmapFactory.decodeFile(path, option);		
		// 按宽度约 100 像素缩小采样
		option.inSampleSize=option.outWidth/100;
		// E.g. a width of 1600 gives a sample size of 16; images under 100 pixels wide give 0,
		// which BitmapFactory treats as 1.
		option.inJustDecodeBounds=false;
		
		option.inPreferredConfig = Config.ARGB_8888;
		option.inPurgeable = true;
	    option.inInputShareable = true;
	    try {
	    	bitmap = BitmapFactory.decodeFile(path, option);  
	    }
        catch (OutOfMemoryError e) {
			// On OutOfMemoryError the method returns the null from the bounds pass.
			e.printStackTrace();
		}
	    return bitmap;
	}
}
