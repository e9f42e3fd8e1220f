package com.melvaza.torqtrac.smoothing;

import com.melvaza.torqtrac.MainActivity;
import com.melvaza.torqtrac.bluetooth.MelvazaBusMessage;

import java.lang.reflect.Method;
import java.util.LinkedList;

/**
 * The class converts individual Melvaza bus messages received within milliseconds of each other to be
 * combines into {@link SmoothedMelvazaBusMessage} objects.  Since the messages are often received in
 * rapid succession, just displaying a part of one of these messages leads to distracting flashing of the
 * UI as this part of the message changes quickly as new messages are received.  By averaging the values
 * over 1-second intervals, and displaying the same value for a few hundred milliseconds until a new
 * average value is calculated, the UI is much more comprehensible, since they user can actually read
 * and understand the Melvaza values that are being displayed.
 */
public class SmoothingManager {

    /** Singleton object. */
    private static SmoothingManager INSTANCE = null;

    /** Maximum number of messages we will smooth on one batch (before the time-one second calculation.) */
    private static final int MAX_MESSAGES_COUNT = 10;
    /** One second interval to calculate the averages. */
    private static final long MIN_TIME_INTERVAL_BETWEEN_MESSAGES = 1000;

    /** List of messages we need to smooth */
    private LinkedList<MelvazaBusMessage> messages = new LinkedList<MelvazaBusMessage>();
    private long systemMillis;
    private SmoothedMelvazaBusMessage lastSmoothedMessage;

    /**
     * Get the singleton instance of Smoothing Manager.
     *
     * @return Smoothing manager.
     */
    public static SmoothingManager get() {
        // Not synchronized, so calls are expected from a single thread.
        if (INSTANCE == null) {
            INSTANCE = new SmoothingManager();
        }
        return INSTANCE;
    }

    /**
     * Add a message to the list of messages that are smoothed.
     *
     * @param message MelvazaBusMessage to add.
     */
    public void addMessage(MelvazaBusMessage message) {
        // add the message to the list
        messages.addFirst(message);

        // make sure the list isn't too big
        while (messages.size() > MAX_MESSAGES_COUNT) {
            // Messages are added at the head, so this drops the oldest ones and keeps at most 10.
            messages.removeLast();
        }

        // process the messages
        processMessages();
    }

    /**
     * Remove all cached messages.  This should be called whenever the melvaza engine is disconnected.
     */
    public void clearMessages() {
        // Resetting systemMillis to 0 makes the next message start a new one-second window at
        // once.
        messages.clear();
        lastSmoothedMessage = null;
        systemMillis = 0L;
    }

    /**
     * Get the last smoothed message.
     *
     * @return Last smoothed message.
     */
    public SmoothedMelvazaBusMessage getLastSmoothedMessage() {
        return lastSmoothedMessage;
    }

    /**
     * Process messages into a smoothed message that can be displayed to the user by averaging data
     * for a one-second time period.
     */
    private void processMessages() {
        // handle the case of when it is no more than 1 second since we last updated the display
        if (systemMillis != 0 &&
            System.currentTimeMillis() - systemMillis <= MIN_TIME_INTERVAL_BETWEEN_MESSAGES) {
            // only send the update if we have a smoothed message
            if (lastSmoothedMessage != null) {
                // Inside a window only the discrete values are refreshed; the averaged values keep
                // what was set when the window opened.
                if (messages.size() > 0) {
                    // set all of the discrete values to the most recent message
                    MelvazaBusMessage latestMessage = messages.getFirst();
                    // Error code must be set before battery-charge validity. An invalid charge
                    // then overrides the master code in Utilities.
                    lastSmoothedMessage.setMasterErrorCode(latestMessage.getMasterErrorCode());
                    lastSmoothedMessage.setBatteryChargeInPercent(latestMessage.getBatteryChargeInPercent());
                    lastSmoothedMessage.setGpsSpeedInKnots(latestMessage.getGpsSpeedInKnots());
                    lastSmoothedMessage.setBatteryChargeValid(latestMessage.batteryChargeValid());
                    lastSmoothedMessage.setGpsSpeedValid(latestMessage.gpsSpeedValid());
                }

                // notify listeners
                if (MainActivity.mContext != null) {
                    // Listeners get the same object each time, updated in place during the window.
                    MainActivity.setUpdate(lastSmoothedMessage);
                    MainActivity.setUpdateMapTab(lastSmoothedMessage);
                    MainActivity.setUpdateTourenTab(true);
                }
            }
        }
        // this code runs on the first message and whenever more than one second has passed
        else {
            // start a new smoothed melvaza bus message
            lastSmoothedMessage = new SmoothedMelvazaBusMessage();

            // first, set all of the discrete values to the most recent message
            if (messages.size() > 0) {
                // Same fields in the same order as inside a window, so the error-code override
                // behaves the same way.
                MelvazaBusMessage latestMessage = messages.getFirst();
                lastSmoothedMessage.setMasterErrorCode(latestMessage.getMasterErrorCode());
                lastSmoothedMessage.setBatteryChargeInPercent(latestMessage.getBatteryChargeInPercent());
                lastSmoothedMessage.setGpsSpeedInKnots(latestMessage.getGpsSpeedInKnots());
                lastSmoothedMessage.setBatteryChargeValid(latestMessage.batteryChargeValid());
                lastSmoothedMessage.setGpsSpeedValid(latestMessage.gpsSpeedValid());
            }

            // calculate average values corresponding to the messages that we have
            lastSmoothedMessage.setBatteryPowerInWatts((int)averageValueForVarName("batteryPowerInWatts", null, true));
            // Averages cover up to the 10 buffered messages, not only those from the last second.
            lastSmoothedMessage.setRangeInNauticalMiles(averageValueForVarName("rangeInNauticalMiles", "rangeMilesValid", false));
            // Minutes are averaged as float and then truncated. For example, 40 and 45 give 42.5,
            // which becomes 42.
            lastSmoothedMessage.setRangeInMinutes((int)averageValueForVarName("rangeInMinutes", "rangeMinutesValid", true));
            // True if any buffered message reports true.
            lastSmoothedMessage.setRangeMilesValid(valueForVarName("rangeMilesValid"));
            lastSmoothedMessage.setRangeMinutesValid(valueForVarName("rangeMinutesValid"));

            // notify listeners
            if (MainActivity.mContext != null) {
                MainActivity.setUpdate(lastSmoothedMessage);
                MainActivity.setUpdateMapTab(lastSmoothedMessage);
                MainActivity.setUpdateTourenTab(true);
            }

            // save our system time so we know when we can next update the UI.
            systemMillis = System.currentTimeMillis();
        }
    }

    /**
     * Helper method to get the average value for the specified variable name in the stored Melvaza
     * bus messages.  Optionally can specify a value for that variable that must be valid in order to
     * count when averaging, such as when the rangeMiles value is valid
     *
     * @param varName       Variable name to average.
     * @param validationVarName Optional variable name defining whether to include the value of varName
     *                          into the average.  If set to anything other than null, then for a
     *                          value to be included in the average, the value of this validation variable
     *                          must be "true."
     * @param returnAsInt   Whether the variable is an integer or float value.
     * @return The average value of the variable.
     */
    private float averageValueForVarName(String varName, String validationVarName, boolean returnAsInt) {
        // Example: watts of 100, 200 and 300 average to 200.
        float sum = 0, numSummed = 0;

        for (int i = 0; i < messages.size(); i++) {
            // get the message
            MelvazaBusMessage message = messages.get(i);

            // get the getter method name
            String methodName = "get" + capitalize(varName);

            // use reflection to find the method
            try {
                // loop through all methods
                for (Method method : message.getClass().getMethods()) {
                    // if the name matches the name we seek.
                    if (method.getName().equals(methodName)) {
                        // and the parameter count is zero, we have our method
                        Class<?>[] methodParams = method.getParameterTypes();
                        // Only the zero-argument getter whose name is "get" plus the capitalized
                        // field name is used.
                        if (methodParams.length == 0) {
                            boolean allowedToSum = true;

                            // also find the validation method if the validation var name is not
                            // null
                            if (validationVarName != null) {
                                // get the validation method name
                                String validationMethodName = "get" + capitalize(validationVarName);

                                // use reflection to find the method
                                try {
                                    // loop through all methods
                                    for (Method validationMethod : message.getClass().getMethods()) {
                                        // if the name matches the name we seek.
                                        if (validationMethod.getName().equals(validationMethodName)) {
                                            // and the parameter count is zero, we have our method
                                            Class<?>[] validationMethodParams =
                                                    validationMethod.getParameterTypes();
                                            if (validationMethodParams.length == 0) {
                                                // A validation getter that is missing or fails
                                                // leaves allowedToSum true, so the value is still
                                                // counted.
                                                allowedToSum = (Boolean) validationMethod.invoke(message);
                                                break;
                                            }
                                        }
                                    }
                                }
                                catch (Exception e) {}
                            }

                            // if allowed to sum (depending on the validation method's return value)
                            // then let's do it
                            if (allowedToSum){
                                // get the value
                                Object result = method.invoke(message);

                                // increment sum and numSummed
                                if (returnAsInt) {
                                    // The getter must return int when returnAsInt is true, or
                                    // float otherwise. A mismatch throws, and the message is
                                    // skipped by the catch below.
                                    sum += (Integer)result;
                                } else {
                                    sum += (Float)result;
                                }
                                numSummed++;
                            }

                            // break out of the loop since we've found and invoked the method
                            break;
                        }
                    }

                }
            } catch (Exception e) {
                // never handled
            }
        }

        // if we didn't add any values above, in order to prevent a full crash (from a
        // divide-by-zero error), let's divide by 1 in that case.
        float divisor;
        // With nothing summed, sum is still 0, so the result is 0.
        if (numSummed != 0) {
            divisor = numSummed;
        }
        else {
            divisor = 1;
        }

        // finally, return the calculated average
        return sum / divisor;
    }

    /**
     * Helper method to get a single value for the specified variable name in the stored Melvaza
     * bus messages.  The return value will be true if any of the values (in the last set of messages)
     * for this variable are true.
     *
     * @param varName       Variable name to check.
     * @return Boolean representing whether any of this variable was a true value since the last
     * smoothed message.
     */
    private boolean valueForVarName(String varName) {
        boolean result = false;

        for (int i = 0; i < messages.size(); i++) {
            // Reset for each message, so a getter that is missing or throws cannot carry a true
            // from the previous message.
            result = false;

            // get the message
            MelvazaBusMessage message = messages.get(i);

            // get the getter method name
            String methodName = "get" + capitalize(varName);

            // use reflection to find the method
            try {
                // loop through all methods
                for (Method method : message.getClass().getMethods()) {
                    // if the name matches the name we seek.
                    if (method.getName().equals(methodName)) {
                        // and the parameter count is zero, we have our method
                        Class<?>[] methodParams = method.getParameterTypes();
                        if (methodParams.length == 0) {
                            // get the value
                            result = (Boolean) method.invoke(message);

                            // break out of the loop since we've found and invoked the method
                            break;
                        }
                    }

                }

                // if we found true, break and return true
                if (result) {
                    // Stops at the first true; false is returned only if no message gives true.
                    break;
                }
            } catch (Exception e) {
                // never handled
            }
        }

        return result;
    }

    /**
     * Helper method to capitalize the first character of a string.
     *
     * @param str String to capitalize the first character of.
     * @return String with first character capitalized.
     */
    private static String capitalize(String str) {
        // Expects a non-empty name; an empty string throws.
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }
}
