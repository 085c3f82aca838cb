/*
 * Sends pan, tilt, speed, zoom, aperture and focus commands from a tab hosted inside
 * VideoCtrlActivity, using that parent's command methods and control panels. Radio buttons choose
 * a mode and show one of three panels: the direction pad, the speed slider, or a plus/minus pair
 * whose meaning depends on lyType. Every control calls one parent command, shows a short toast
 * naming it, then starts a thread running the shared stop task. That task waits, calls
 * smoothFrame.startPTZ and sends the parent's stop. onPause hides all three panels.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.common.video.SmoothFrame;
import com.mirolin.mindeye.common.video.VideoPlayer;

public class TabYuntaiActivity extends Activity {

	/**
	 * The three panels belong to the parent's layout and are fetched in onCreate, so their
	 * visibility is shared with VideoCtrlActivity.
	 */
	private RelativeLayout zl_layer;
	private RelativeLayout speed_layer;
	private RelativeLayout yun_ctl;
	/**
	 * Set only by the zoom, aperture and focal mode buttons and read by the plus and minus
	 * buttons; while it is null those buttons do nothing.
	 */
	private String lyType;

	private RadioButton ctl_mode_btn;
	private RadioButton speed_mode_btn;
	private RadioButton zoom_mode_btn;
	private RadioButton aperture_mode_btn;
	private RadioButton focul_mode_btn;

	/**
	 * Copied from VideoPlayer's static field when this activity object is created, so a later
	 * reassignment of VideoPlayer.smoothFrame is not seen here.
	 */
	private SmoothFrame smoothFrame = VideoPlayer.smoothFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_tab_yuntai);
		// The cast requires this tab to run inside a VideoCtrlActivity.
		final VideoCtrlActivity vca = (VideoCtrlActivity) this.getParent();
		// A command moves the camera until the stop sent 300 ms later; that wait runs on a worker
		// thread, so the UI thread does not sleep in the click and slider callbacks.
		final Runnable stop = new Runnable() {

			@Override
			public void run() {
				// If the sleep is interrupted, startPTZ is skipped but setStop still runs after
				// the catch.
				try {
					Thread.sleep(300);
					smoothFrame.startPTZ();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				vca.setStop();
			}

		};
		yun_ctl = vca.getYun_ctl();
		speed_layer = vca.getSpeed_layer();
		zl_layer = vca.getZl_layer();
		ctl_mode_btn = (RadioButton) this.findViewById(R.id.ctl_mode_btn);
		ctl_mode_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Choosing direction mode hides the other two panels; unchecking it hides
						// the pad.
						if (isChecked) {
							zl_layer.setVisibility(View.GONE);
							speed_layer.setVisibility(View.GONE);
							yun_ctl.setVisibility(View.VISIBLE);
						} else {
							yun_ctl.setVisibility(View.GONE);
						}
					}

				});
		ImageView k_u = (ImageView) yun_ctl.findViewById(R.id.k_u);
		k_u.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vca.setTop();
				showTip("上");
				// Each press starts its own stop thread, so every press gets its own stop 300 ms
				// later.
				new Thread(stop).start();
			}

		});

		ImageView k_d = (ImageView) yun_ctl.findViewById(R.id.k_d);
		k_d.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vca.setBottom();
				showTip("下");
				new Thread(stop).start();
			}
		});

		ImageView k_l = (ImageView) yun_ctl.findViewById(R.id.k_l);
		k_l.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vca.setLeft();
				showTip("左");
				new Thread(stop).start();
			}
		});

		ImageView k_r = (ImageView) yun_ctl.findViewById(R.id.k_r);
		k_r.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vca.setRight();
				showTip("右");
				new Thread(stop).start();
			}
		});

		speed_mode_btn = (RadioButton) this.findViewById(R.id.speed_mode_btn);
		speed_mode_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Speed mode hides only the zoom panel, so a visible pad stays on screen.
						if (isChecked) {
							zl_layer.setVisibility(View.GONE);
							speed_layer.setVisibility(View.VISIBLE);
						} else {
							speed_layer.setVisibility(View.GONE);
						}

					}
				});
		SeekBar speed_seek = (SeekBar) speed_layer.findViewById(R.id.speed_seek);
		speed_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// onProgressChanged is empty, so dragging sends nothing until the finger lifts.
				// For example, releasing at 5 calls setSpeed(5) and shows a toast of "5".
				int speed = seekBar.getProgress();
				showTip(String.valueOf(speed));
				vca.setSpeed(speed);
				new Thread(stop).start();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		zoom_mode_btn = (RadioButton) this.findViewById(R.id.zoom_mode_btn);
		zoom_mode_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking a zoom, aperture or focal button changes nothing: the panel
						// stays visible and lyType keeps that mode until another is picked.
						if (isChecked) {
							lyType = "zoom";
							zl_layer.setVisibility(View.VISIBLE);
						}
					}
				});

		aperture_mode_btn = (RadioButton) this
				.findViewById(R.id.aperture_mode_btn);
		aperture_mode_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							lyType = "aperture";
							zl_layer.setVisibility(View.VISIBLE);
						}
					}
				});

		focul_mode_btn = (RadioButton) this.findViewById(R.id.focul_mode_btn);
		focul_mode_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							lyType = "focul";
							zl_layer.setVisibility(View.VISIBLE);
						}
					}
				});
		ImageView yun_add = (ImageView) zl_layer.findViewById(R.id.yun_add);
		yun_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The same plus button zooms in, brightens or sets focus far depending on lyType;
				// with "aperture" selected it calls setApertureZoom.
				if ("zoom".equals(lyType)) {
					vca.setZoom();
					showTip("放大");
					new Thread(stop).start();
				} else if ("aperture".equals(lyType)) {
					vca.setApertureZoom();
					showTip("亮");
					new Thread(stop).start();
				} else if ("focul".equals(lyType)) {
					vca.setFocalLengthFar();
					showTip("拉远");
					new Thread(stop).start();
				}
			}
		});
		ImageView yun_minus = (ImageView) zl_layer.findViewById(R.id.yun_minus);
		yun_minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Mirrors the plus button with the opposite command for each mode, for example
				// setNarrow when lyType is "zoom".
				if ("zoom".equals(lyType)) {
					vca.setNarrow();
					showTip("缩小");
					new Thread(stop).start();
				} else if ("aperture".equals(lyType)) {
					vca.setApertureNarrow();
					showTip("暗");
					new Thread(stop).start();
				} else if ("focul".equals(lyType)) {
					vca.setFocalLengthNear();
					showTip("拉近");
					new Thread(stop).start();
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the tab hides every panel, while the radio buttons keep their checked state.
		this.hiddenCtl();
	}

	// 重置
	public void resetRadioButton() {
		// Unchecking fires each button's listener, so the direction and speed panels hide
		// themselves. A zoom-type mode keeps its panel and lyType. The cast expects every child of
		// the group to be a RadioButton.
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.yun_radio_group);
		int len = radioGroup.getChildCount();
		for (int i = 0; i < len; i++) {

			RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
			if (radioButton.isChecked()) {
				radioButton.setChecked(false);
			}
		}
	}

	public void hiddenCtl() {
		// Hides the panels directly without touching the radio buttons or lyType.
		speed_layer.setVisibility(View.GONE);
		zl_layer.setVisibility(View.GONE);
		yun_ctl.setVisibility(View.GONE);
	}

	/**
	 * Used by every control to name the command just sent.
	 */
	public void showTip(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
		toast.setGravity(Gravity.TOP, 0, 0);
	}

}
