/*
 * Registers this device for push under a username and sends push messages to named channels
 * through the Parse SDK. registerUser stores the username on the current installation and
 * subscribes it to a channel of the same name, so sendNotification with that name as a channel
 * reaches that user.
 */
package com.cydeno.vst;

import android.util.Log;

import com.parse.ParseInstallation;
import com.parse.ParsePush;

import java.util.LinkedList;
import java.util.List;

public class PushNotificationActivity {


    public static void registerUser(String userName) {
        Log.i("TestParse", userName);
        Log.i("TestParse", "addUserToParse");
        // The installation is saved once before the username is set, then saved again with
        // saveEventually, which retries later when offline.
        ParseInstallation.getCurrentInstallation().saveInBackground();
        ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
        parseInstallation.put("username", userName);
        parseInstallation.saveEventually();
        ParsePush.subscribeInBackground(userName);

    }


    public static void sendNotification(List<String> channels_string, String pushMessage) {


        // Copies the given names into a new list that is handed to the push as its channels.
        List<String> channels = new LinkedList<String>();
        for (int i = 0; i < channels_string.size(); i++) {
            channels.add(channels_string.get(i));

        }
        ParsePush push = new ParsePush();
        push.setChannels(channels); // The Channel the user is suppose to subscribe
        push.setMessage(pushMessage);
        push.sendInBackground();
    }


}
