/*
 * Feeds a chat ListView from its own list of OneComment items, choosing each row's layout by
 * commentType: 0 and 3 are system lines aligned left and right, 1 and 2 are message bubbles
 * aligned left and right with a time, 5 is a left phone entry, and any other type uses the right
 * phone layout, aligned right for 6. Items arrive through add or addComment, and getCount and
 * getItem read that same list back. Long bubble text is capped at three quarters of the width
 * given to the constructor so it wraps.
 */
package kr.eltaria.hider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DisscussArrayAdapter extends ArrayAdapter 
{

	private TextView messageView, timeView;
	private LinearLayout wrapper,systemWrapper;
	/**
	 * The list getCount, getItem and getView read from; items must come in through add or
	 * addComment to be shown.
	 */
	private List<OneComment> comments = new ArrayList<OneComment>();
	public Context context;
	public int lastTextWidth;
	public Paint paint;
	public int maxWidth;
	public LayoutInflater inflater;

	@Override
	public void add(Object object) 
	{
		addComment((OneComment) object);
	}
	
	@Override
	public Object getItem(int position) 
	{
	        return this.getComment(position);
	}
	
	public DisscussArrayAdapter(Context context, int textViewResourceId,int maxwidth) 
	{
		// The layout id passed to the superclass is fixed; every row is inflated in getView
		// instead.
		super(context, R.layout.listitem_discuss_left);
		this.context = context;
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.maxWidth = maxwidth;
		// Keeps three quarters of the given width, by integer division: 480 becomes 360, and 481
		// gives 1443 / 4 = 360 as well.
		this.maxWidth = (this.maxWidth * 3) / 4;
	}

	public final void addComment(OneComment comment) 
	{
		// Each comment is stored in this list and also in the superclass's list.
		comments.add(comment);
		super.add(comment);
	}
	
	@Override
	public int getCount() 
	{
		// The count comes from comments, so rows are built only for items added through this
		// class.
		return this.comments.size();
	}

	// 해당 Position 위치의 말풍선 데이터를 반환하는 함수
	public final OneComment getComment(int index)
	{
		return this.comments.get(index);
	}
	
	@Override
	@SuppressLint("SimpleDateFormat")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// getComment(position) 함수에 position 을 넣음으로써
		// 해당 위치에 있는 말풍선을 얻습니다.
		OneComment coment = getComment(position);
		
		View row = null;
		
		long unixTime = coment.createdTime;
		
		// Date reads createdTime as milliseconds since the epoch.
		Date date=new Date(unixTime);
		// Only day of month and 24-hour time are shown, with no month or year.
		SimpleDateFormat sdf=new SimpleDateFormat("dd. HH:mm");
		final String dateString=sdf.format(date);

	        // 만일 comment 타입이 0 또는 3 즉 시스템 메시지라면
		if (coment.commentType == 0 || coment.commentType == 3){
			// 시스템 메시지용 layout 파일을 다르게 불러옴
	        	row = inflater.inflate(R.layout.listitem_system, parent, false);
	        }
	        else{
	        	// 좌 우 정렬 부분
	        	if (coment.commentType == 1)
	        	{
	                row = inflater.inflate(R.layout.listitem_discuss_left, parent, false);
	                wrapper = (LinearLayout) row.findViewById(R.id.wrapper);
	        	}
	        	else if (coment.commentType == 2)
	        	{
	                row = inflater.inflate(R.layout.listitem_discuss_right, parent, false);

					
	                wrapper = (LinearLayout) row.findViewById(R.id.wrapper);
	        	}
		        //전화
		        else if(coment.commentType == 5)
		        {
	                	row = inflater.inflate(R.layout.listitem_phone_left, parent, false);
	                	wrapper = (LinearLayout) row.findViewById(R.id.wrapper);
		        }
		        else
		        {
		               	// Fallback layout for any type other than 0, 1, 2, 3 and 5, including 6.
		               	row = inflater.inflate(R.layout.listitem_phone_right, parent, false);
		                wrapper = (LinearLayout) row.findViewById(R.id.wrapper);
		        }
	        }

	        // 이 부분에서는 말풍선에 내용을 기입하는데
	        // Log 라면
        if (coment.commentType == 0)
        {
        			// Type 0 uses the system layout's own wrapper, not wrapper, and aligns it
        			// left.
        			systemWrapper = (LinearLayout) row.findViewById(R.id.systemwraper);
        			messageView = (TextView) row.findViewById(R.id.systemstatus);
        			 messageView.setText(coment.commentText);
        			 systemWrapper.setGravity(Gravity.LEFT);
        }
        else if(coment.commentType == 3)
        {
			systemWrapper = (LinearLayout) row.findViewById(R.id.systemwraper);
			messageView = (TextView) row.findViewById(R.id.systemstatus);
			 messageView.setText(coment.commentText);
			 systemWrapper.setGravity(Gravity.RIGHT);
        }
        else if (coment.commentType == 1)
        {
        	
        	messageView = (TextView) row.findViewById(R.id.comment);
        	timeView = (TextView) row.findViewById(R.id.time);
        	/*
        	 *  자동줄바꿈 기능
        	 */
        	messageView.setText(coment.commentText);
            timeView.setText(dateString);
            
            // 이 부분이 자동 줄바꿈 하는 부분이다.
        	paint = messageView.getPaint();
        	
			// measureText gives the single-line width in pixels; with maxWidth 360, text measuring
			// 500 gets a fixed width of 360 and wraps, while text measuring 200 keeps its
			// wrap_content size.
			lastTextWidth = (int) paint.measureText(coment.commentText);
			
	        if (lastTextWidth > maxWidth)
	        {
	        	messageView.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
	        }
	        
        }
        else if (coment.commentType == 2)
        {
        	
        	messageView = (TextView) row.findViewById(R.id.comment);
        	timeView = (TextView) row.findViewById(R.id.time);
        	/*
        	 *  자동줄바꿈 기능
        	 */

        	messageView.setText(coment.commentText);
            timeView.setText(dateString);

        	paint = messageView.getPaint();
        	
			lastTextWidth = (int) paint.measureText(coment.commentText);
			
	        if (lastTextWidth > maxWidth)
	        {
	        	
	        	messageView.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
	        }
	        
	        // Aligns the type 2 bubble to the right inside its wrapper.
	        wrapper.setGravity(Gravity.RIGHT);
        }
        //전화
        else if(coment.commentType == 5)
        {
        	timeView = (TextView) row.findViewById(R.id.time);

            timeView.setText(dateString);

    	    // Phone entries show only the time, with no message text.
    	    wrapper.setGravity(Gravity.LEFT);
        }
		else if(coment.commentType == 6)
		{
			timeView = (TextView) row.findViewById(R.id.time);

			timeView.setText(dateString);

			// Type 6 aligns its phone entry to the right.
			wrapper.setGravity(Gravity.RIGHT);
		}
		return row;
	}

	private static Bitmap decodeBitmap(byte[] decodedByte) 
	{
	    // Decodes the whole array; BitmapFactory returns null when the bytes are not a supported
	    // image.
	    return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
}
