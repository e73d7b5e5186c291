// Stand-in for the Xiaomi push SDK (not served by any registry): receives pushed broadcasts.
//
// onReceive turns a delivered broadcast into a call on the subclass, by its extras:
//   a command result, when "command" is set:
//     "command"            String              e.g. "register"
//     "command_arguments"  ArrayList<String>   e.g. [regId]
//     "result_code"        long                0 = success
//   otherwise a message:
//     "content"            String
//     "title"              String
//     "pass_through"       int                 1 = pass-through message, 0 = notification message
package com.xiaomi.mipush.sdk;

import java.util.ArrayList;
import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if (command != null) {
            List<String> arguments = intent.getStringArrayListExtra("command_arguments");
            if (arguments == null) {
                arguments = new ArrayList<String>();
            }
            onCommandResult(context, new MiPushCommandMessage(command, arguments,
                    intent.getLongExtra("result_code", 0L)));
        } else {
            onReceiveMessage(context, new MiPushMessage(intent.getStringExtra("content"),
                    intent.getStringExtra("title"), intent.getIntExtra("pass_through", 0)));
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
