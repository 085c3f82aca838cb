/*
 * Passes each message with what equal to 1 to the owning LayerManager's processMessage, with obj
 * cast to String. Exceptions are printed and dropped, and other codes are ignored.
 */
package com.fenvalio.android.tiles;

import android.os.Handler;
import android.os.Message;

final class TileMessageHandler extends Handler
{
  private LayerManager owner;

  TileMessageHandler(LayerManager owner)
  {
    this.owner = owner;
  }

  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 1:
      try
      {
        this.owner.processMessage((String)message.obj);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      break;
    default:
      break;
    }
  }
}
