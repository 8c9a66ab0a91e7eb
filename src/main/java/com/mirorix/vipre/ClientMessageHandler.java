package com.mirorix.vipre;

import android.os.Handler;
import android.os.Message;

/**
 * Handles messages from bound clients. A what of 1 adds the reply Messenger to the service's
 * clients, 2 removes it, and any other value goes to the base Handler.
 */
class ClientMessageHandler extends Handler {
  final VipreRESTService service;

  ClientMessageHandler(VipreRESTService service) {
    super();
    this.service = service;
  }

  @Override
  public void handleMessage(Message message) {
    service.log("onBind() - handleMessage: message.what=" + message.what);
    switch (message.what) {
      case 1: {
        // add the client Messenger to the list of clients
        service.clients.add(message.replyTo);
        break;
      }

      case 2: {
        // remove the client Messenger from the list of clients
        service.clients.remove(message.replyTo);
        break;
      }

      default:
        super.handleMessage(message);
    }
  }
}
