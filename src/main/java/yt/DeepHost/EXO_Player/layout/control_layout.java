/*
 * Builds the player's bottom control bar in code: a dim black strip, a row of six image buttons,
 * and below it a row with the playback position, a time bar and the duration. The control_view
 * constructor creates each view and loads its icon as a bitmap. The icon comes from a file under a
 * base path held by EXO_Player or from the app's assets, chosen by EXO_Player's static flags. It
 * then nests the rows into a RelativeLayout that it adds to itself. Every created view is kept in
 * a static field of control_layout, so building another control_view replaces these references and
 * the shared design_size.
 */
package yt.DeepHost.EXO_Player.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import yt.DeepHost.EXO_Player.EXO_Player;
import yt.DeepHost.EXO_Player.exo.DefaultTimeBar;

	/**
	 * Holds no per-instance state; the static fields below are only filled when a control_view is
	 * constructed, so they stay null until then.
	 */
	public class control_layout{
		/**
		 * Static handles to the last built control bar; each new control_view overwrites them, so
		 * a holder of an older bar must not rely on these.
		 */
		public static ImageView rewindButton, playButton, pauseButton, fastForwardButton, ic_menu, ic_rotate;
		public static TextView positionView, durationView;
		public static DefaultTimeBar timeBar;
		/**
		 * Shared size converter; it is replaced on each control_view construction and is null
		 * before the first one.
		 */
		public static design_size size;
		public static class control_view extends LinearLayout {
		public control_view(Context context) {
			super(context);
			// Must run before any getPixels call below, because every size in this constructor is
			// converted through this instance.
			size = new design_size(context);

			// Weight 1 lets this row fill the spare height of the outer LinearLayout, and gravity
			// BOTTOM keeps it at the bottom.
			LinearLayout.LayoutParams linearlayout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			linearlayout_params.weight = 1.0f;
			linearlayout_params.gravity = Gravity.BOTTOM;
			
			// A RelativeLayout whose children set no position rules places them all at its
			// top-left, so the backdrop and the control column added later overlap.
			RelativeLayout linearlayout_map = new RelativeLayout(context);
			linearlayout_map.setLayoutParams(linearlayout_params);
			// Forces left-to-right order, so in a right-to-left locale the button row and time row
			// are not mirrored.
			linearlayout_map.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

			ImageView back = new ImageView(context);
			int height_back = size.getPixels(75);
			back.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_back));
			// The alpha of 0.3 on a black background gives a translucent dark strip behind the
			// controls rather than an opaque one.
			back.setAlpha(0.3f);
			back.setBackgroundColor(Color.BLACK);
			
			LinearLayout control_lay = new LinearLayout(context);
			// Same height as the backdrop, so the dark strip covers the whole control column. The
			// button row needs 15 margin plus 30 height, or 45 of these 75 units, which leaves 30
			// for the time row whose bar asks for 24.
			int height_control_lay = size.getPixels(75);
			control_lay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_control_lay));
			control_lay.setOrientation(LinearLayout.VERTICAL);

			// Horizontal row that receives all six icon buttons, each given weight 1.
			LinearLayout control_lay_sub = new LinearLayout(context);
			control_lay_sub.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams map_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			control_lay_sub.setLayoutParams(map_params);
			control_lay_sub.setWeightSum(5.0f);
			
			rewindButton = new ImageView(context);
			// The tag is a plain string that any view holding this bar can use with
			// findViewWithTag to reach the button.
			rewindButton.setTag("exo_rew");
			rewindButton.setClickable(true);
			int width_rewindButton = size.getPixels(30);
			int height_rewindButton = size.getPixels(30);
			LinearLayout.LayoutParams rewindButton_params = new LinearLayout.LayoutParams(width_rewindButton,height_rewindButton,1.0f);
			rewindButton.setLayoutParams(rewindButton_params);
			// Changing the margins after setLayoutParams still takes effect, because the view
			// keeps this same params object and nothing has been measured yet. The same pattern
			// repeats for every button below.
			rewindButton_params.setMargins(0, size.getPixels(15), 0, 0);
			
			// In the companion (REPL) icons are read from files; otherwise from the app's assets
			if(EXO_Player.isRepl){
				// The appInventor flag only chooses which base path is used. The file name is
				// appended to that path with no separator, so the path must already end with one.
				Bitmap bitmap;
				if(EXO_Player.appInventor){
					String rewindButtonPath_ai = EXO_Player.path_appInventor+"exo_controls_rewind.png";
					Uri bitmapPath_drawable = Uri.fromFile(new File(rewindButtonPath_ai));
					try{
						// The file Uri is opened through the content resolver. If the file is
						// missing, the IOException lands in the catch below.
						InputStream inputStream = context.getContentResolver().openInputStream(bitmapPath_drawable);
						bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						rewindButton.setImageBitmap(bitmap);
					}catch(IOException e){
						// On failure the stack trace is printed, the button is left without an
						// image, and construction goes on with the next view.
						e.printStackTrace();
					}
				}else{
					String rewindButtonPath_makeroid = EXO_Player.path_makeroid+"exo_controls_rewind.png";
					Uri bitmapPath_drawable = Uri.fromFile(new File(rewindButtonPath_makeroid));
					try{
						InputStream inputStream = context.getContentResolver().openInputStream(bitmapPath_drawable);
						bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						rewindButton.setImageBitmap(bitmap);
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}else{
				try{
					// Outside the companion the icon must sit at the root of the app's assets
					// under this exact name.
					InputStream inputStream = context.getAssets().open("exo_controls_rewind.png");
					Bitmap drawable = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					rewindButton.setImageBitmap(drawable);
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			
			// Play and pause are both created and added to the row; nothing in this constructor
			// hides either one.
			playButton = new ImageView(context);
			playButton.setTag("exo_play");
			playButton.setClickable(true);
			int width_playButton = size.getPixels(30);
			int height_playButton = size.getPixels(30);
			LinearLayout.LayoutParams playButton_params = new LinearLayout.LayoutParams(width_playButton,height_playButton,1.0f);
			playButton.setLayoutParams(playButton_params);
			playButton_params.setMargins(0, size.getPixels(15), 0, 0);
			
			// Same three-way choice of source as for rewind: a file under path_appInventor, a file
			// under path_makeroid, or an asset, each with its failure only printed.
			if(EXO_Player.isRepl){
				Bitmap bitmap;
				if(EXO_Player.appInventor){
					String playButtonPath_ai = EXO_Player.path_appInventor+"exo_controls_play.png";
					Uri bitmapPath_drawable = Uri.fromFile(new File(playButtonPath_ai));
					try{
						InputStream inputStream = context.getContentResolver().openInputStream(bitmapPath_drawable);
						bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						playButton.setImageBitmap(bitmap);
					}catch(IOException e){
						e.printStackTrace();
					}
				}else{
					String playButtonPath_makeroid = EXO_Player.path_makeroid+"exo_controls_play.png";
					Uri bitmapPath_drawable = Uri.fromFile(new File(playButtonPath_makeroid));
					try{
						InputStream inputStream = context.getContentResolver().openInputStream(bitmapPath_drawable);
						bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						playButton.setImageBitmap(bitmap);
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}else{
					try{
						InputStream inputStream = context.getAssets().open("exo_controls_play.png");
						Bitmap drawable = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						playButton.setImageBitmap(drawable);
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			
			// Pause button, built like play: 30 by 30, weight 1, top margin 15, with its icon from
			// the same three sources.
			pauseButton = new ImageView(context);
			pauseButton.setTag("exo_pause");
			pauseButton.setClickable(true);
			int width_pauseButton = size.getPixels(30);
			int height_pauseButton = size.getPixels(30);
			LinearLayout.LayoutParams pauseButton_params = new LinearLayout.LayoutParams(width_pauseButton,height_pauseButton,1.0f);
			pauseButton.setLayoutParams(pauseButton_params);
			pauseButton_params.setMargins(0, size.getPixels(15), 0, 0);
			
			if(EXO_Player.isRepl){
				Bitmap bitmap;
				if(EXO_Player.appInventor){
					String pauseButtonPath_ai = EXO_Player.path_appInventor+"exo_controls_pause.png";
					Uri bitmapPath_drawable = Uri.fromFile(new File(pauseButtonPath_ai));
					try{
						InputStream inputStream = context.getContentResolver().openInputStream(bitmapPath_drawable);
						bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						pauseButton.setImageBitmap(bitmap);
					}catch(IOException e){
						e.printStackTrace();
					}
				}else{
					String pauseButtonPath_makeroid = EXO_Player.path_makeroid+"exo_controls_pause.png";
					Uri bitmapPath_drawable = Uri.fromFile(new File(pauseButtonPath_makeroid));
					try{
						InputStream inputStream = context.getContentResolver().openInputStream(bitmapPath_drawable);
						bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						pauseButton.setImageBitmap(bitmap);
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}else{
				try{
					InputStream inputStream = context.getAssets().open("exo_controls_pause.png");
					Bitmap drawable = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					pauseButton.setImageBitmap(drawable);
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			
			// Fast-forward button, built the same way, tagged exo_ffwd and using the fastforward
			// icon file.
			fastForwardButton = new ImageView(context);
			fastForwardButton.setTag("exo_ffwd");
			fastForwardButton.setClickable(true);
			int width_fastForwardButton = size.getPixels(30);
			int height_fastForwardButton = size.getPixels(30);
			LinearLayout.LayoutParams fastForwardButton_params = new LinearLayout.LayoutParams(width_fastForwardButton,height_fastForwardButton,1.0f);
			fastForwardButton.setLayoutParams(fastForwardButton_params);
			fastForwardButton_params.setMargins(0, size.getPixels(15), 0, 0);
			
			if(EXO_Player.isRepl){
				Bitmap bitmap;
				if(EXO_Player.appInventor){
					String fastForwardButtonPath_ai = EXO_Player.path_appInventor+"exo_controls_fastforward.png";
					Uri bitmapPath_drawable = Uri.fromFile(new File(fastForwardButtonPath_ai));
					try{
						InputStream inputStream = context.getContentResolver().openInputStream(bitmapPath_drawable);
						bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						fastForwardButton.setImageBitmap(bitmap);
					}catch(IOException e){
						e.printStackTrace();
					}
				}else{
					String fastForwardButtonPath_makeroid = EXO_Player.path_makeroid+"exo_controls_fastforward.png";
					Uri bitmapPath_drawable = Uri.fromFile(new File(fastForwardButtonPath_makeroid));
					try{
						InputStream inputStream = context.getContentResolver().openInputStream(bitmapPath_drawable);
						bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						fastForwardButton.setImageBitmap(bitmap);
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}else{
				try{
					InputStream inputStream = context.getAssets().open("exo_controls_fastforward.png");
					Bitmap drawable = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					fastForwardButton.setImageBitmap(drawable);
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			
			// Unlike the four playback buttons, this one has no tag, is only 20 by 20, and shows
			// speed.png. With its 15 margin its bottom edge sits at 35 units, against 45 for the
			// others.
			ic_menu = new ImageView(context);
			ic_menu.setClickable(true);
			int width_ic_menu = size.getPixels(20);
			int height_ic_menu = size.getPixels(20);
			LinearLayout.LayoutParams ic_menu_params = new LinearLayout.LayoutParams(width_ic_menu,height_ic_menu,1.0f);
			ic_menu.setLayoutParams(ic_menu_params);
			ic_menu_params.setMargins(0, size.getPixels(15), 0, 0);
			
			if(EXO_Player.isRepl){
				Bitmap bitmap;
				if(EXO_Player.appInventor){
					String ic_menuPath_ai = EXO_Player.path_appInventor+"speed.png";
					Uri bitmapPath_drawable = Uri.fromFile(new File(ic_menuPath_ai));
					try{
						InputStream inputStream = context.getContentResolver().openInputStream(bitmapPath_drawable);
						bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						ic_menu.setImageBitmap(bitmap);
					}catch(IOException e){
						e.printStackTrace();
					}
				}else{
					String ic_menuPath_makeroid = EXO_Player.path_makeroid+"speed.png";
					Uri bitmapPath_drawable = Uri.fromFile(new File(ic_menuPath_makeroid));
					try{
						InputStream inputStream = context.getContentResolver().openInputStream(bitmapPath_drawable);
						bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						ic_menu.setImageBitmap(bitmap);
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}else{
				try{
					InputStream inputStream = context.getAssets().open("speed.png");
					Bitmap drawable = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					ic_menu.setImageBitmap(drawable);
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			
			// No tag. Its top margin is 10 rather than 15, so with a height of 30 its bottom edge
			// sits at 40 units, between the menu icon's 35 and the playback buttons' 45.
			ic_rotate = new ImageView(context);
			ic_rotate.setClickable(true);
			int width_ic_rotate = size.getPixels(30);
			int height_ic_rotate = size.getPixels(30);
			LinearLayout.LayoutParams ic_rotate_params = new LinearLayout.LayoutParams(width_ic_rotate,height_ic_rotate,1.0f);
			ic_rotate.setLayoutParams(ic_rotate_params);
			ic_rotate_params.setMargins(0, size.getPixels(10), 0, 0);
			
			if(EXO_Player.isRepl){
				Bitmap bitmap;
				if(EXO_Player.appInventor){
					String ic_rotatePath_ai = EXO_Player.path_appInventor+"fullscreen.png";
					Uri bitmapPath_drawable = Uri.fromFile(new File(ic_rotatePath_ai));
					try{
						InputStream inputStream = context.getContentResolver().openInputStream(bitmapPath_drawable);
						bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						ic_rotate.setImageBitmap(bitmap);
					}catch(IOException e){
						e.printStackTrace();
					}
				}else{
					String ic_rotatePath_makeroid = EXO_Player.path_makeroid+"fullscreen.png";
					Uri bitmapPath_drawable = Uri.fromFile(new File(ic_rotatePath_makeroid));
					try{
						InputStream inputStream = context.getContentResolver().openInputStream(bitmapPath_drawable);
						bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						ic_rotate.setImageBitmap(bitmap);
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}else{
				try{
					InputStream inputStream = context.getAssets().open("fullscreen.png");
					Bitmap drawable = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					ic_rotate.setImageBitmap(drawable);
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			
			// Second row of the control column, holding the position label, the time bar and the
			// duration label in that order.
			LinearLayout time_lay = new LinearLayout(context);
			// Gravity.CENTER centres the time labels and the bar in this row.
			time_lay.setGravity(Gravity.CENTER);
			time_lay.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams time_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			time_lay.setLayoutParams(time_params);
			
			positionView = new TextView(context);
			positionView.setTag("exo_position");
			// setTextSize with a bare number is read as scaled pixels, so this label follows the
			// user's font-size setting.
			positionView.setTextSize(14);
			positionView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			positionView.setTextColor(Color.WHITE);
			// Horizontal padding of 4 units on each side keeps the label text off the edges of the
			// time bar.
			positionView.setPadding(size.getPixels(4),0,size.getPixels(4),0);
			positionView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			// Dropping the font's extra top and bottom padding keeps the label close to its text
			// height, so it lines up with the 24-unit bar.
			positionView.setIncludeFontPadding(false);
			
			// Created with null attributes, so the bar is styled only by its own defaults and the
			// layout params set below.
			timeBar = new DefaultTimeBar(context,null);
			timeBar.setTag("exo_progress");
			// Weight 1 in this horizontal row lets the bar take all width left after the two
			// wrap-content labels.
			timeBar.setLayoutParams(new LinearLayout.LayoutParams(size.getPixels(0), size.getPixels(24), 1));
			
			durationView = new TextView(context);
			// Same look as the position label, so both time texts match on either side of the bar.
			durationView.setTag("exo_duration");
			durationView.setTextSize(14);
			durationView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			durationView.setTextColor(Color.WHITE);
			durationView.setPadding(size.getPixels(4),0,size.getPixels(4),0);
			durationView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			durationView.setIncludeFontPadding(false);
			
			// The backdrop is added first, so it is drawn beneath the control column that follows
			// it in the same RelativeLayout.
			linearlayout_map.addView(back);
			linearlayout_map.addView(control_lay);
			// Because control_lay is vertical, adding the button row before the time row puts the
			// buttons on top and the time bar below.
			control_lay.addView(control_lay_sub);
			// These add calls set the on-screen order from left to right: rewind, play, pause,
			// fast-forward, speed, then fullscreen.
			control_lay_sub.addView(rewindButton);
			control_lay_sub.addView(playButton);
			control_lay_sub.addView(pauseButton);
			control_lay_sub.addView(fastForwardButton);
			control_lay_sub.addView(ic_menu);
			control_lay_sub.addView(ic_rotate);
			time_lay.addView(positionView);
			time_lay.addView(timeBar);
			time_lay.addView(durationView);
			control_lay.addView(time_lay);
			// Only this last step puts the assembled tree inside the control_view, using the
			// weight and bottom gravity set at the start.
			this.addView(linearlayout_map);

			}
		}
	}
