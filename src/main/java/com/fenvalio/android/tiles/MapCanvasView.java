/*
 * Renders a tiled map as a View. Loaded tiles are painted once into an offscreen snapshot bitmap
 * kept at unscaled pixel size, and each frame draws that snapshot to the screen through a density
 * matrix, shifted while dragging or panning and scaled while zooming, with overlays on top. The
 * state field picks the path in onDraw: 1 shifts by offsetX/offsetY, 2 and 3 scale by scale about
 * the centre or about the tap pivot, and otherwise newly loaded tiles are painted into the
 * snapshot. Timer tasks post messages to a Handler, which advances the 20-frame zoom and 36-frame
 * pan animations and, at their end, bakes the result into the snapshot and updates the map state.
 * Touch events go first to overlays, then drive dragging and pinch zoom, and finally reach a
 * GestureDetector for double tap, tap and long press.
 */
package com.fenvalio.android.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.LayerDescriptor;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MyLocationOverlay;
import com.fenvalio.android.maps.Overlay;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class MapCanvasView extends View {
   private Context context;
   private MapView mapView;
   private Paint paint;
   private Bitmap blackTile;
   /**
    * Offscreen bitmap sized in unscaled pixels (view size divided by density) that accumulates
    * every tile painted so far. Moves and zooms replace it with a shifted or scaled copy rather
    * than repainting all tiles.
    */
   private Bitmap snapshot;
   private Bitmap scaledSnapshot;
   private TileLoader tileLoader;
   /**
    * Canvas that draws into the current snapshot. It is reassigned each time snapshot is replaced,
    * so tile painting in onDraw targets the latest bitmap.
    */
   private Canvas canvas;
   private float density;
   private List<Overlay> overlays;
   private GestureDetector gestureDetector;
   /**
    * 0 is idle, 1 is a drag or animated pan, 2 is a zoom about the view centre (pinch or
    * animated), and 3 is an animated zoom about pivotX/pivotY.
    */
   public int state;
   /**
    * Screen-pixel shift applied to the snapshot while state is 1. It is set back to zero when the
    * drag or pan ends.
    */
   public int offsetX;
   public int offsetY;
   private float touchStartX;
   private float touchStartY;
   /**
    * Holds the density scale that maps snapshot pixels to screen pixels. onDraw adds a translation
    * and removes it again, so this base scale survives each frame.
    */
   private Matrix matrix;
   private int[] startPoint;
   private int endX;
   private int endY;
   /**
    * The screen-pixel point held fixed by a tap zoom, and during an animated pan the screen
    * position of the route's start point.
    */
   public int pivotX;
   public int pivotY;
   public boolean zoomIn;
   private boolean pivotAtTap;
   private Timer zoomTimer;
   private TimerTask zoomTask;
   /**
    * Zoom animation frame, counted from 0 to 20.
    */
   private int animFrame;
   private Timer panTimer;
   private TimerTask panTask;
   /**
    * Pan animation frame, counted from 0 to 36; frame 36 is the end point.
    */
   private int panFrame;
   private PointF[] touchPoints;
   /**
    * Finger distance when the pinch began. A value of 0 means no pinch has started, so the next
    * two-finger move records it.
    */
   private double initialSpan;
   /**
    * Zoom factor for the snapshot: either the pinch ratio, or the animated value stepping from 1
    * toward 2 or 0.5.
    */
   public float scale;
   public int targetZoom;
   private boolean showLabels;
   public boolean drawOverlaysWhileZooming;
   private Handler handler;
   /**
    * The 20 most recently decoded tile bitmaps, with index 0 the newest.
    */
   private CachedBitmap[] bitmapCache;

   public MapCanvasView(Context context, MapView mapView) {
      super(context);
      this.context = null;
      this.mapView = null;
      this.paint = null;
      this.blackTile = null;
      this.snapshot = null;
      this.scaledSnapshot = null;
      this.tileLoader = null;
      this.canvas = null;
      this.density = 1.0F;
      this.overlays = new ArrayList<Overlay>();
      this.gestureDetector = null;
      this.state = 0;
      this.offsetX = 0;
      this.offsetY = 0;
      this.touchStartX = 0.0F;
      this.touchStartY = 0.0F;
      this.matrix = new Matrix();
      this.endX = 0;
      this.endY = 0;
      this.pivotX = 0;
      this.pivotY = 0;
      this.zoomIn = true;
      this.pivotAtTap = false;
      this.zoomTimer = new Timer();
      this.panTimer = new Timer();
      this.initialSpan = 0.0;
      this.scale = 0.0F;
      this.targetZoom = 1;
      this.showLabels = true;
      this.drawOverlaysWhileZooming = false;
      // Created without a looper argument, so it runs on the thread that built the view and the
      // timer threads never touch the snapshot or the map state directly. arg1 selects the action.
      this.handler = new Handler() {
         public final void handleMessage(Message msg) {
            switch (msg.arg1) {
               // 缩放动画帧
               case 21:
                  if (MapCanvasView.this.zoomTask != null) {
                     // At frame 20 the scale is 1 + 20 × 0.05 = 2 for zoom in, or 1 − 20 × 0.025 =
                     // 0.5 for zoom out, which is one zoom level. That final scale is baked into a
                     // fresh snapshot and the map moves one level.
                     if (MapCanvasView.this.animFrame >= 20) {
                        boolean cancelled = MapCanvasView.this.zoomTask.cancel();
                        if (MapCanvasView.this.snapshot != null) {
                           // The old snapshot is scaled into a new bitmap over the black
                           // background. It is recycled only after drawing, so it is still valid
                           // as the source.
                           Bitmap zoomed = Bitmap.createBitmap(MapCanvasView.this.snapshot.getWidth(), MapCanvasView.this.snapshot.getHeight(), Bitmap.Config.ARGB_8888);
                           MapCanvasView.this.canvas = new Canvas(zoomed);
                           MapCanvasView.this.drawBlackTiles(MapCanvasView.this.canvas, 0, 0);
                           MapCanvasView.this.drawScaledBitmap(MapCanvasView.this.canvas, MapCanvasView.this.snapshot, true);
                           if(MapCanvasView.this.snapshot != zoomed && !MapCanvasView.this.snapshot.isRecycled()) {
                              MapCanvasView.this.snapshot.recycle();
                           }

                           MapCanvasView.this.snapshot = zoomed;
                        }

                        // state and zoomTask are cleared only if cancel reports that the task was
                        // still scheduled.
                        if(cancelled) {
                           MapCanvasView.this.zoomTimer.purge();
                           MapCanvasView.this.zoomTask = null;
                           MapCanvasView.this.state = 0;
                        }

                        int zoom = MapCanvasView.this.mapView.getMapState().zoom;
                        if(MapCanvasView.this.zoomIn) {
                           MapCanvasView.this.mapView.applyZoomLevel(zoom + 1);
                        } else {
                           MapCanvasView.this.mapView.applyZoomLevel(zoom - 1);
                        }

                        MapCanvasView.this.mapView.onZoomChanged();
                        // Every drawn flag is cleared, so the next onDraw repaints the tiles for
                        // the new level over the baked snapshot.
                        MapCanvasView.this.resetTileDrawn();
                        return;
                     }

                     if(MapCanvasView.this.zoomTask != null) {
                        if(MapCanvasView.this.zoomIn) {
                           // Steps are 0.05 up or 0.025 down, so both directions reach exactly one
                           // zoom level at frame 20.
                           MapCanvasView.this.scale = (float)(MapCanvasView.this.scale + 0.05D);
                        } else {
                           MapCanvasView.this.scale = (float)(MapCanvasView.this.scale - 0.025D);
                        }

                        // Each message advances one frame and requests a redraw. The view then
                        // shows the scaled snapshot, because state is 2 or 3.
                        MapCanvasView.this.animFrame += 1;
                        MapCanvasView.this.postInvalidate();
                        return;
                     }
                  }
                  break;
               // 平移动画帧
               case 22:
                  if (MapCanvasView.this.panTask != null) {
                     // At frame 36 the pan ends: the offsets return to 0 and the map centre is set
                     // to the end point, which interpolateCoords returns for frame 36.
                     if (MapCanvasView.this.panFrame >= 36) {
                        if (MapCanvasView.this.panTask.cancel()) {
                           MapCanvasView.this.mapView.onPanFinished();
                           MapCanvasView.this.state = 0;
                           MapCanvasView.this.panTimer.purge();
                           MapCanvasView.this.panTask = null;
                           MapCanvasView.this.offsetX = 0;
                           MapCanvasView.this.offsetY = 0;
                           double[] center = new double[2];
                           // Clears the snapshot to the black background before the centre moves.
                           MapCanvasView.this.drawBlackTiles(MapCanvasView.this.canvas, 0, 0);
                           MapCanvasView.this.interpolateCoords(center, MapCanvasView.this.panFrame);
                           int zoom = MapCanvasView.this.mapView.getMapState().zoom;
                           MapCanvasView.this.mapView.getMapState().setCenter(center[0], center[1], zoom);
                           MapCanvasView.this.postInvalidate();
                           MapCanvasView.this.panFrame = 0;
                           return;
                        }
                     } else if(MapCanvasView.this.panTask != null) {
                        // Earlier frames only shift the drawn snapshot through offsetX/offsetY;
                        // the map centre stays untouched until the last frame.
                        MapCanvasView.this.applyPanStep(MapCanvasView.this.panFrame);
                        MapCanvasView.this.panFrame += 1;
                        MapCanvasView.this.postInvalidate();
                        return;
                     }
                  }
                  break;
               // Marks every tile undrawn and redraws, so all visible tiles are painted into the
               // snapshot again.
               case 51:
                  MapCanvasView.this.resetTileDrawn();
                  MapCanvasView.this.postInvalidate();
            }

         }
      };
      this.bitmapCache = new CachedBitmap[20];
      this.touchPoints = new PointF[2];
      this.context = context;
      this.mapView = mapView;
      this.density = mapView.getDensityScale();
      // This is the base transform: snapshot pixel (x, y) lands at (x × density, y × density) on
      // screen.
      this.matrix.postScale(this.density, this.density);
      this.paint = new Paint();
      this.paint.setAntiAlias(true);
      this.paint.setFilterBitmap(true);
      this.tileLoader = new TileLoader(this.context, mapView, this.handler);

      try {
         // Loads the background tile from the app assets and scales it by density. drawBlackTiles
         // repeats this tile to fill a canvas.
         InputStream stream = this.context.getAssets().open("blackmap.jpg");
         if(stream != null) {
            this.blackTile = BitmapFactory.decodeStream(stream);
         }

         Matrix scaleMatrix = new Matrix();
         scaleMatrix.postScale(this.density, this.density);
         Bitmap scaled = Bitmap.createBitmap(this.blackTile, 0, 0, this.blackTile.getWidth(), this.blackTile.getHeight(), scaleMatrix, true);
         // The original is recycled only when createBitmap returned a new bitmap, because
         // createBitmap can return the same instance.
         if(scaled != this.blackTile && !this.blackTile.isRecycled()) {
            this.blackTile.recycle();
         }

         this.blackTile = scaled;
         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.touchPoints[0] = new PointF();
      this.touchPoints[1] = new PointF();
      this.pointerCount = 0;
      this.gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
         public final boolean onDoubleTap(MotionEvent event) {
            boolean result = false;
            if(MapCanvasView.this.mapView.isDoubleTapZoomEnabled()) {
               // The tap becomes the fixed pivot and also, through screenToGeo on unscaled pixels,
               // the new map centre. Then a one-level zoom in about the tap starts.
               MapCanvasView.this.pivotX = (int)event.getX();
               MapCanvasView.this.pivotY = (int)event.getY();
               android.graphics.Point point = new Point();
               // Screen pixels divided by density give map-state pixels: a tap at 400 on density 2
               // becomes 200.
               point.set((int)(MapCanvasView.this.pivotX / MapCanvasView.this.density), (int)(MapCanvasView.this.pivotY / MapCanvasView.this.density));
               double[] position = new double[2];
               MapCanvasView.this.mapView.getMapState().screenToGeo(point, position, 1);
               MapCanvasView.this.mapView.getMapState().centerX = position[0];
               MapCanvasView.this.mapView.getMapState().centerY = position[1];
               MapCanvasView.this.zoomInAnimated(true);
               result = super.onDoubleTap(event);
            }

            return result;
         }

         public final boolean onSingleTapConfirmed(MotionEvent event) {
            if(MapCanvasView.this.overlays != null && MapCanvasView.this.overlays.size() != 0) {
               // Overlays are offered the tap from last added to first, and the first that returns
               // true stops the search. The view is redrawn whether or not one handles it.
               GeoPoint geoPoint = MapCanvasView.this.mapView.getProjection().fromPixels((int)event.getX(), (int)event.getY());

               for(int i = MapCanvasView.this.overlays.size() - 1; i >= 0; --i) {
                  if(MapCanvasView.this.overlays.get(i).onTap(geoPoint, MapCanvasView.this.mapView)) {
                     MapCanvasView.this.postInvalidate();
                     return true;
                  }
               }

               MapCanvasView.this.postInvalidate();
               return false;
            } else {
               return false;
            }
         }

         public final void onLongPress(MotionEvent event) {
            if(MapCanvasView.this.overlays != null && MapCanvasView.this.overlays.size() != 0) {
               // Uses the same order and stop rule as the single tap, but calls onLongPress.
               GeoPoint geoPoint = MapCanvasView.this.mapView.getProjection().fromPixels((int)event.getX(), (int)event.getY());

               for(int i = MapCanvasView.this.overlays.size() - 1; i >= 0; --i) {
                  if(MapCanvasView.this.overlays.get(i).onLongPress(geoPoint, MapCanvasView.this.mapView)) {
                     MapCanvasView.this.postInvalidate();
                     return;
                  }
               }

               MapCanvasView.this.postInvalidate();
            }
         }
      });
   }

   protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // The snapshot is kept in unscaled pixels: a 720 × 1280 view at density 2 gives a 360 × 640
      // bitmap, which matrix draws back at full size.
      this.snapshot = Bitmap.createBitmap((int)(w / this.density), (int)(h / this.density), Bitmap.Config.ARGB_8888);
      this.canvas = new Canvas(this.snapshot);
      // The new snapshot starts as background only.
      this.drawBlackTiles(this.canvas, 0, 0);
      Rect viewport = new Rect(0, 0, (int)(w / this.density), (int)(h / this.density));
      // The map state gets the same unscaled size, so the tile layout matches the snapshot.
      this.mapView.getMapState().setViewport(viewport);
   }

   protected final void onDraw(Canvas canvas) {
      if(this.state == 1 && this.snapshot != null) {
         // The offset is added for this frame only and removed after drawing.
         this.matrix.postTranslate(this.offsetX, this.offsetY);
         // Aligns the background with the drag and keeps its start at or left of 0, so no gap
         // opens. With tile width 256 and offset 100 the result is 100 − 256 = −156. A negative
         // offset such as −100 stays as it is, because Java's % keeps the sign.
         int tileOffsetX = this.offsetX % this.blackTile.getWidth();
         if(tileOffsetX > 0) {
            tileOffsetX -= this.blackTile.getWidth();
         }

         int tileOffsetY = this.offsetY % this.blackTile.getHeight();
         if(tileOffsetY > 0) {
            tileOffsetY -= this.blackTile.getHeight();
         }

         this.drawBlackTiles(canvas, tileOffsetX, tileOffsetY);
         canvas.drawBitmap(this.snapshot, this.matrix, this.paint);
         this.matrix.postTranslate(-this.offsetX, -this.offsetY);
      } else if((2 == this.state || this.state == 3) && this.snapshot != null) {
         this.drawBlackTiles(canvas, 0, 0);
         // At density 1 the snapshot is already screen size. Otherwise a density-scaled copy is
         // made for each frame and recycled straight after.
         if(this.density == 1.0D) {
            this.drawScaledBitmap(canvas, this.snapshot, false);
         } else {
            this.scaledSnapshot = Bitmap.createBitmap(this.snapshot, 0, 0, this.snapshot.getWidth(), this.snapshot.getHeight(), this.matrix, true);
            this.drawScaledBitmap(canvas, this.scaledSnapshot, false);
            this.scaledSnapshot.recycle();
            this.scaledSnapshot = null;
         }
      } else if(this.canvas != null) {
         // Default path: newly available tiles are painted into the snapshot, not onto the screen,
         // and the snapshot is then shown.
         Canvas target = this.canvas;
         MapState.TileSlot[] slots = this.mapView.getMapState().slots;
         int slotCount = this.mapView.getMapState().slotCount;
         Rect bounds = new Rect(0, 0, target.getWidth(), target.getHeight());
         Rect tileRect = new Rect();
         LayerManager layerManager = this.mapView.getLayerManager();
         LayerDescriptor[] layers = layerManager.getLayers(this.mapView.getMapType(), this.mapView.getMapState().zoom);
         if(layers != null && layers.length > 0) {
            // The loop stops at the first null layer. A layer is painted if it is the one named by
            // the fixed string while showLabels is set, or if the layer manager lists its name.
            for(int i = 0; i < layers.length && layers[i] != null; ++i) {
               if((this.showLabels && layers[i].getLayerName().equals("\u5730\u540d") || layerManager.containsName(layers[i].getLayerName()))) {
                  int layerId = layerManager.getLayerId(layers[i].getLayerName());

                  // Slots are scanned up to slotCount or up to the first null slot.
                  for(int slot = 0; slot < slotCount && slots[slot] != null; ++slot) {
                     TileLoader.TileEntry entry = this.tileLoader.getTile(layerId, this.mapView.getMapType(), slots[slot].tileX, slots[slot].tileY, this.mapView.getMapState().zoom);
                     Point tilePos = new Point();
                     // Tiles are 256 pixels, and the shift applies to the whole difference because
                     // - binds tighter than <<. With originX 10, tileX − anchorX = 2 and panX 30,
                     // x is 10 + 512 − 30 = 492.
                     tilePos.x = this.mapView.getMapState().originX + (slots[slot].tileX - this.mapView.getMapState().anchorX << 8) - this.mapView.getMapState().panX;
                     tilePos.y = this.mapView.getMapState().originY + (slots[slot].tileY - this.mapView.getMapState().anchorY << 8) - this.mapView.getMapState().panY;
                     tileRect.left = tilePos.x;
                     tileRect.right = tilePos.x + 256;
                     tileRect.top = tilePos.y;
                     tileRect.bottom = tilePos.y + 256;
                     // A tile is painted only if it overlaps the snapshot, its entry has state 2,
                     // and this layer of the slot is not yet marked drawn. The flag stops
                     // repainting until resetTileDrawn clears it.
                     if(Rect.intersects(tileRect, bounds) && entry != null && entry.state == 2 && !slots[slot].drawn[layerId]) {
                        // A null result leaves the slot unmarked, so it is tried again on the next
                        // draw.
                        CachedBitmap cached = this.loadCachedBitmap(entry.path);
                        if(cached != null && cached.bitmap != null && tilePos != cached.drawnAt) {
                           target.drawBitmap(cached.bitmap, tilePos.x, tilePos.y, this.paint);
                           cached.drawnAt = tilePos;
                           slots[slot].drawn[layerId] = true;
                        }
                     }
                  }
               }
            }
         }

         // Shows the snapshot through the density matrix.
         canvas.drawBitmap(this.snapshot, this.matrix, this.paint);
      }

      // Overlays are drawn on screen after the map in every state, and then the map view is told
      // the frame is done.
      this.drawOverlays(canvas);
      this.mapView.onCanvasDrawn();
   }

   /**
    * Tiles the background bitmap from (x, y) rightward and downward to the canvas edges, so x and
    * y must be 0 or negative for full cover. Does nothing if the tile or the canvas is null.
    */
   private void drawBlackTiles(Canvas canvas, int x, int y) {
      if(this.blackTile != null && canvas != null) {
         int tileWidth = this.blackTile.getWidth();
         int tileHeight = this.blackTile.getHeight();
         int canvasWidth = canvas.getWidth();
         int canvasHeight = canvas.getHeight();

         for(int px = x; px < canvasWidth; px += tileWidth) {
            for(int py = y; py < canvasHeight; py += tileHeight) {
               canvas.drawBitmap(this.blackTile, px, py, this.paint);
            }
         }

      }
   }

   public final void setShowLabels(boolean visible) {
      if(visible != this.showLabels) {
         this.showLabels = visible;
         // Labels already painted are baked into the snapshot, so it is cleared and every tile
         // painted again.
         this.drawBlackTiles(this.canvas, 0, 0);
         this.resetTileDrawn();
         this.postInvalidate();
      }

   }

   /**
    * Returns the decoded bitmap for a tile file, keyed by the file name after the last '/'. Two
    * paths with the same file name therefore share an entry. Hits are found by a linear scan and
    * keep their position. A miss decodes the file, drops entry 19 and recycles its bitmap, shifts
    * the rest down one, and stores the new entry at 0. If decoding fails, the file is deleted and
    * null is returned.
    */
   private CachedBitmap loadCachedBitmap(String path) {
      CachedBitmap result = null;
      String key = path.substring(path.lastIndexOf(47) + 1);

      for(int i = 0; i < 20; ++i) {
         // Entries whose bitmap was recycled are skipped, so an evicted bitmap is never returned.
         if(this.bitmapCache[i] != null && this.bitmapCache[i].key.equals(key) && !this.bitmapCache[i].bitmap.isRecycled()) {
            result = this.bitmapCache[i];
            return result;
         }
      }

      Bitmap bitmap = BitmapFactory.decodeFile(path);
      if(bitmap != null) {
         // 回收最后一个位图
         CachedBitmap last = this.bitmapCache[19];
         if(last != null && last.bitmap != null) {
            last.bitmap.recycle();
            last.bitmap = null;
         }

         // 从后往前依次覆盖
         for(int i = 19; i > 0; i--) {
            this.bitmapCache[i] = this.bitmapCache[i - 1];
         }

         this.bitmapCache[0] = new CachedBitmap();
         this.bitmapCache[0].bitmap = bitmap;
         this.bitmapCache[0].key = key;
         return this.bitmapCache[0];
      } else {
         (new File(path)).delete();
         return result;
      }
   }

   /**
    * MyLocationOverlay instances are drawn first with a millisecond timestamp, then all other
    * overlays on top. Each overlay is drawn with true and then with false.
    */
   private void drawOverlays(Canvas canvas) {
      int count = this.overlays.size();

      int i;
      Overlay overlay;
      for(i = 0; i < count; ++i) {
         overlay = this.overlays.get(i);
         if(overlay instanceof MyLocationOverlay) {
            long when = System.nanoTime() * 1000L / 1000000000L;
            overlay.draw(canvas, this.mapView, true, when);
            overlay.draw(canvas, this.mapView, false, when);
         }
      }

      for(i = 0; i < count; ++i) {
         overlay = this.overlays.get(i);
         // Other overlays are skipped during a zoom (state 2 or 3 with a snapshot) unless
         // drawOverlaysWhileZooming is set.
         if(!(overlay instanceof MyLocationOverlay) && (2 != this.state && this.state != 3 || this.snapshot == null || this.drawOverlaysWhileZooming)) {
            overlay.draw(canvas, this.mapView, true);
            overlay.draw(canvas, this.mapView, false);
         }
      }

   }

   /**
    * Returns the field itself, so callers add or remove overlays directly. Later entries get
    * events first and are drawn later.
    */
   public final List<Overlay> getOverlays() {
      return this.overlays;
   }

   private int pointerCount;
   /**
    * Overlays see the event first, last added first. If one consumes it, the view does nothing
    * more, not even gesture detection. Otherwise this method returns true.
    */
   public final boolean handleTouch(MotionEvent event) {
      int overlayCount = this.overlays.size();

      for(int i = overlayCount - 1; i >= 0; --i) {
         if(this.overlays.get(i).onTouchEvent(event, this.mapView)) {
            return true;
         }
      }

      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
         // A multi-touch down records both fingers. A single-touch down starts a possible drag
         // from the finger position.
         this.pointerCount = event.getPointerCount();
         if(this.pointerCount > 1) {
            this.pivotAtTap = false;
            this.touchPoints[0].x = event.getX(0);
            this.touchPoints[0].y = event.getY(0);
            this.touchPoints[1].x = event.getX(1);
            this.touchPoints[1].y = event.getY(1);
         } else {
            // A fresh single touch ends any pinch measurement.
            this.initialSpan = 0.0D;
            if(this.snapshot != null) {
               this.offsetX = 0;
               this.offsetY = 0;
               this.touchStartX = (int)event.getX();
               this.touchStartY = (int)event.getY();
            } else {
               // Without a snapshot, the touch point is handed to the map state and a redraw is
               // requested.
               int x = (int)event.getX();
               int y = (int)event.getY();
               String info = "x=";
               info = info + x;
               info = info + "y=";
               Log.v("tianditu", info + y);
               this.mapView.getMapState().setTouchPoint(x, y);
               this.postInvalidate();
            }
         }
         break;
      case MotionEvent.ACTION_MOVE:
         int count = event.getPointerCount();
         if(count > 1) {
            this.pivotAtTap = false;
            this.touchPoints[0].x = event.getX(0);
            this.touchPoints[0].y = event.getY(0);
            this.touchPoints[1].x = event.getX(1);
            this.touchPoints[1].y = event.getY(1);
            // Pinch ratio: fingers 100 px apart at the start and 150 px apart now give scale 1.5.
            double distanceSquared = Math.pow(this.touchPoints[0].y - this.touchPoints[1].y, 2.0D) + Math.pow(this.touchPoints[0].x - this.touchPoints[1].x, 2.0D);
            Log.v("tianditu", "" + distanceSquared);
            double span = Math.pow(distanceSquared, 0.5D);
            // The first two-finger move sets the reference distance, so scale starts at 1.
            if(this.initialSpan == 0.0D) {
               this.scale = 1.0F;
               this.initialSpan = span;
            }

            this.scale = (float)(span / this.initialSpan);
            // Enters zoom state only if the pinch could change the level: not spreading at the
            // maximum and not squeezing at the minimum.
            if(!(this.scale >= 1.0F && this.mapView.getZoomLevel() >= this.mapView.getMaxZoomLevel()) && !(this.scale <= 1.0F && this.mapView.getZoomLevel() <= this.mapView.getLowestZoomLevel())) {
               this.state = 2;
               this.pointerCount = count;
               this.postInvalidate();
            }
         } else {
            // Drags move only from idle or from an ongoing drag. Movement under 5 px on both axes
            // stays idle, so a tap is not treated as a drag.
            if(this.state == 1 || this.state == 0) {
               this.offsetX = (int)(event.getX() - this.touchStartX);
               this.offsetY = (int)(event.getY() - this.touchStartY);
               this.state = 1;
               if(Math.abs(this.offsetX) < 5 && Math.abs(this.offsetY) < 5) {
                  this.state = 0;
               }
            }

            this.postInvalidate();
         }
         break;
      case MotionEvent.ACTION_UP:
         this.initialSpan = 0.0D;
         int zoom;
         int steps;
         // At drag end the map moves by the drag in unscaled pixels, with x negated and y kept as
         // is. For example, 100 px right at density 2 calls moveBy(−50, 0).
         if(this.state == 1) {
            this.state = 0;
            this.offsetX = (int)(event.getX() - this.touchStartX);
            this.offsetY = (int)(event.getY() - this.touchStartY);
            if(this.mapView.getMapState().moveBy((int)(-this.offsetX / this.density), (int)(this.offsetY / this.density)) && this.snapshot != null) {
               // If the map moved, the old snapshot is kept, shifted by the drag, on a new
               // background. Only the uncovered strip lacks tiles until they are painted.
               Bitmap moved = Bitmap.createBitmap(this.snapshot.getWidth(), this.snapshot.getHeight(), Bitmap.Config.ARGB_8888);
               this.canvas = new Canvas(moved);
               this.drawBlackTiles(this.canvas, 0, 0);
               this.canvas.drawBitmap(this.snapshot, this.offsetX / this.density, this.offsetY / this.density, this.paint);
               this.snapshot.recycle();
               this.snapshot = moved;
            }

            this.offsetX = 0;
            this.offsetY = 0;
            this.postInvalidate();
         } else if(this.state == 2) {
            this.state = 0;
            this.initialSpan = 0.0D;
            // At pinch end, whole levels are picked from the final ratio and clamped to the
            // allowed range.
            zoom = this.mapView.getMapState().zoom;
            steps = 0;
            if(this.scale > 1.0F) {
               // Any spread gives at least one level, (scale + 1) / 2 truncated: 1.2 → 1, 3.0 → 2.
               steps = (int)((this.scale + 1.0F) / 2.0D);
               zoom += steps;
               if(this.mapView.getMaxZoomLevel() < zoom) {
                  zoom = this.mapView.getMaxZoomLevel();
               }
            } else if(this.scale < 1.0F) {
               // A squeeze uses the inverse ratio the same way: scale 0.5 → (2 + 1) / 2 = 1 level.
               steps = (int)((1.0F / this.scale + 1.0F) / 2.0D);
               zoom -= steps;

               if(this.mapView.getLowestZoomLevel() > zoom) {
                  zoom = this.mapView.getLowestZoomLevel();
               }
            }
            // The snapshot is scaled by 2 for each level gained after clamping: one level out gives
            // 0.5, no change gives 1.
            float snapScale = (float)Math.pow(2.0D, zoom - this.mapView.getMapState().zoom);

            // steps is 0 only when the ratio was exactly 1, and then applyZoomLevel is skipped.
            if(steps != 0) {
               this.mapView.applyZoomLevel(zoom);
            }

            // Bakes the snapshot at snapScale about the view centre. With scale 3 at level 17 and
            // maximum 18, steps is 2, zoom clamps to 18 and snapScale is 2.
            if(this.snapshot != null) {
               Bitmap zoomed = Bitmap.createBitmap(this.snapshot.getWidth(), this.snapshot.getHeight(), Bitmap.Config.ARGB_8888);
               this.canvas = new Canvas(zoomed);
               this.drawBlackTiles(this.canvas, 0, 0);
               this.scale = snapScale;
               this.drawScaledBitmap(this.canvas, this.snapshot, true);
               if(this.snapshot != zoomed && !this.snapshot.isRecycled()) {
                  this.snapshot.recycle();
               }

               this.snapshot = zoomed;
            }

            // targetZoom records the clamped level, and scale returns to 1 for the next gesture.
            this.targetZoom = zoom;
            this.scale = 1.0F;
            this.mapView.onZoomChanged();
            this.mapView.onZoomChanged();
            this.postInvalidate();
         }
      }

      // Every event not consumed by an overlay also feeds the gesture detector, which reports
      // taps, double taps and long presses.
      this.gestureDetector.onTouchEvent(event);
      return true;
   }

   /**
    * Draws bitmap scaled about the centre or the tapped pivot, which stays fixed. With width 360
    * and scale 2 about the centre, dest spans −180 to 540. toSnapshot means the target is the
    * snapshot, so the screen pivot is divided by density: 400 at density 2 becomes 200.
    */
   protected final void drawScaledBitmap(Canvas canvas, Bitmap bitmap, boolean toSnapshot) {
      int height = bitmap.getHeight();
      int width = bitmap.getWidth();
      Rect source = new Rect(0, 0, width, height);
      int halfWidth = width / 2;
      int halfHeight = height / 2;
      RectF dest;
      float divisor = 1.0F;
      if(toSnapshot) {
         divisor = this.density;
      }

      if(this.pivotAtTap) {
         int px = (int)(this.pivotX / divisor);
         int py = (int)(this.pivotY / divisor);
         // The pivot stays fixed. With pivot 100, width 360 and scale 2, left is 100 − 200 = −100
         // and right is 100 + 260 × 2 = 620, so point 100 still maps to 100.
         dest = new RectF(px - px * this.scale, py - py * this.scale, px + (width - px) * this.scale, py + (height - py) * this.scale);
      } else {
         dest = new RectF(halfWidth - halfWidth * this.scale, halfHeight - halfHeight * this.scale, halfWidth + halfWidth * this.scale, halfHeight + halfHeight * this.scale);
      }

      canvas.drawBitmap(bitmap, source, dest, this.paint);
   }

   /**
    * Starting a zoom first ends any pan at its target, so the two never run together, and stops
    * the task of a zoom still running. The task posts only while animFrame ≤ 20, and the handler
    * cancels it at 20. Always returns true.
    */
   private boolean prepareZoomTask() {
      if(this.panTask != null) {
         this.panTask.cancel();
         this.panTask = null;
         this.panFrame = 0;
         this.finishPan(true);
      }

      if(this.zoomTask != null) {
         this.zoomTask.cancel();
      }

      this.zoomTask = new TimerTask() {
         public final void run() {
            if(MapCanvasView.this.animFrame <= 20) {
               Message message = MapCanvasView.this.handler.obtainMessage();
               message.arg1 = 21;
               MapCanvasView.this.handler.sendMessage(message);
            }

         }
      };
      return true;
   }

   /**
    * Needs setTargetPoints to be called first, since it reads startPoint. A running zoom is cut
    * short and its one-level change applied at once, without baking the scaled snapshot. Returns
    * false if a pan is already running. Otherwise it pans over 36 frames posted every 20 ms.
    */
   public final boolean startPanAnimation() {
      boolean started = false;
      if(this.zoomTask != null) {
         this.zoomTask.cancel();
         this.zoomTask = null;
         int zoom = this.mapView.getMapState().zoom;
         if(this.zoomIn) {
            this.mapView.applyZoomLevel(zoom + 1);
         } else {
            this.mapView.applyZoomLevel(zoom - 1);
         }

         this.mapView.onZoomChanged();
      }

      if(this.panTask == null) {
         started = true;
         this.panFrame = 0;
         // The start point's screen position becomes the pivot that applyPanStep aligns each route
         // point with.
         Point pivot = this.mapView.getProjection().toPixels(new GeoPoint(this.startPoint[1], this.startPoint[0]), null);
         this.pivotX = pivot.x;
         this.pivotY = pivot.y;
         this.state = 1;
         this.panTask = new TimerTask() {
            public final void run() {
               Message message = MapCanvasView.this.handler.obtainMessage();
               message.arg1 = 22;
               MapCanvasView.this.handler.sendMessage(message);
            }
         };
         this.panTimer.schedule(this.panTask, 0L, 20L);
      }

      return started;
   }

   /**
    * Starts a one-level zoom in over 20 frames posted every 20 ms, if the current level is at
    * least the lowest and below the maximum, and returns whether it started. pivotAtTap chooses
    * state 3 (about pivotX, pivotY) or state 2 (about the centre).
    */
   public final boolean zoomInAnimated(boolean pivotAtTap) {
      boolean started = false;
      this.pivotAtTap = pivotAtTap;
      int zoom = this.mapView.getMapState().zoom;
      this.zoomIn = true;
      if(zoom >= this.mapView.getLowestZoomLevel() && zoom < this.mapView.getMaxZoomLevel()) {
         if(this.pivotAtTap) {
            this.state = 3;
         } else {
            this.state = 2;
         }

         this.animFrame = 0;
         this.scale = 1.0F;
         this.prepareZoomTask();
         this.zoomTimer.schedule(this.zoomTask, 0L, 20L);
         this.postInvalidate();
         this.targetZoom = zoom + 1;
         started = true;
      }

      return started;
   }

   /**
    * Mirror of zoomInAnimated: it needs a level above the lowest and at most the maximum, and it
    * steps scale down to 0.5.
    */
   public final boolean zoomOutAnimated(boolean pivotAtTap) {
      boolean started = false;
      this.pivotAtTap = pivotAtTap;
      int zoom = this.mapView.getMapState().zoom;
      this.zoomIn = false;
      if(zoom > this.mapView.getLowestZoomLevel() && zoom <= this.mapView.getMaxZoomLevel()) {
         if(this.pivotAtTap) {
            this.state = 3;
         } else {
            this.state = 2;
         }

         this.animFrame = 0;
         this.scale = 1.0F;
         this.prepareZoomTask();
         this.zoomTimer.schedule(this.zoomTask, 0L, 20L);
         this.postInvalidate();
         this.targetZoom = zoom - 1;
         started = true;
      }

      return started;
   }

   /**
    * Sets the pan route. startPoint holds x at index 0 and y at index 1, and all values are in
    * millionths, divided by 1,000,000 when used. The array itself is stored.
    */
   public final void setTargetPoints(int[] startPoint, int endX, int endY) {
      this.startPoint = startPoint;
      this.endX = endX;
      this.endY = endY;
   }

   /**
    * Writes the point frame/36 of the way from start to end, divided by 1,000,000. The long cast
    * keeps the product from overflowing int: a difference of 360,000,000 times 35 exceeds 2^31.
    * For example, x from 116,000,000 to 117,000,000 at frame 18 gives 116.5.
    */
   public final void interpolateCoords(double[] coords, int frame) {
      if(frame == 36) {
         coords[0] = this.endX / 1000000.0D;
         coords[1] = this.endY / 1000000.0D;
      } else {
         coords[0] = this.startPoint[0] + (long)(this.endX - this.startPoint[0]) * frame / 36;
         coords[0] /= 1000000.0D;
         coords[1] = this.startPoint[1] + (long)(this.endY - this.startPoint[1]) * frame / 36;
         coords[1] /= 1000000.0D;
      }
   }

   /**
    * Shifts the snapshot so the route point for frame t appears at pivotX, pivotY, the start
    * point's screen position. At t = 0 the offset is near 0. geoToScreen's result is multiplied by
    * density to get screen pixels.
    */
   public final void applyPanStep(int t) {
      Point screenPos = this.mapView.getMapState().geoToScreen((this.startPoint[0] + (long)(this.endX - this.startPoint[0]) * t / 36) / 1000000.0D, (this.startPoint[1] + (long)(this.endY - this.startPoint[1]) * t / 36) / 1000000.0D);
      this.offsetX = this.pivotX - (int)(screenPos.x * this.density);
      this.offsetY = this.pivotY - (int)(screenPos.y * this.density);
   }

   public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
      super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
   }

   /**
    * Offers the key to overlays, last added first, and reports whether one handled it. The View
    * default is not consulted.
    */
   public final boolean onKeyUp(int keyCode, KeyEvent event) {
      boolean handled = false;

      for(int i = this.overlays.size() - 1; i >= 0; --i) {
         if(this.overlays.get(i).onKeyUp(keyCode, event, this.mapView)) {
            handled = true;
            break;
         }
      }

      return handled;
   }

   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = false;

      for(int i = this.overlays.size() - 1; i >= 0; --i) {
         if(this.overlays.get(i).onKeyDown(keyCode, event, this.mapView)) {
            handled = true;
            break;
         }
      }

      return handled;
   }

   /**
    * Uses the same overlay order as the key handlers, but falls back to the View default when no
    * overlay handles the event.
    */
   public final boolean onTrackballEvent(MotionEvent event) {
      boolean handled = false;

      for(int i = this.overlays.size() - 1; i >= 0; --i) {
         if(this.overlays.get(i).onTrackballEvent(event, this.mapView)) {
            handled = true;
            break;
         }
      }

      if(!handled) {
         handled = super.onTrackballEvent(event);
      }

      return handled;
   }

   /**
    * Stops the pan task. If a route was set, it centres the map at the point for the current
    * frame, or at the end point when finishAtTarget is set, and keeps the zoom level.
    */
   public final void finishPan(boolean finishAtTarget) {
      if(this.panTask != null) {
         this.panTask.cancel();
         this.panTask = null;
      }

      int zoom = this.mapView.getMapState().zoom;
      double[] center = new double[2];
      double longitude;
      double latitude;
      if(this.startPoint != null) {
         this.interpolateCoords(center, this.panFrame);
         longitude = center[0];
         latitude = center[1];
         if(finishAtTarget) {
            longitude = this.endX / 1000000.0D;
            latitude = this.endY / 1000000.0D;
         }

         this.mapView.getMapState().setCenter(longitude, latitude, zoom);
      }

   }

   public final boolean hasLocationOverlay() {
      boolean found = false;

      for(int i = this.overlays.size() - 1; i >= 0; --i) {
         if(this.overlays.get(i) instanceof MyLocationOverlay) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * Clears the per-layer drawn flag of every slot up to slotCount, so the next default onDraw
    * paints every visible tile into the snapshot again.
    */
   public final void resetTileDrawn() {
      MapState.TileSlot[] slots = this.mapView.getMapState().slots;
      int slotCount = this.mapView.getMapState().slotCount;

      for(int i = 0; i < slotCount; ++i) {
         if(slots[i] != null) {
            for(int layer = 0; layer < slots[i].drawn.length; ++layer) {
               slots[i].drawn[layer] = false;
            }
         }
      }

   }

   /**
    * Cache entry holding the decoded bitmap, its file-name key, and the last position onDraw
    * stored for it.
    */
   final class CachedBitmap {
      public Bitmap bitmap = null;
      public String key = new String();
      public Point drawnAt = new Point(-1, -1);

      public CachedBitmap() {
      }
   }
}
