/*
 * Command-line test driver for the gripper motor on port A, chosen by the first argument. With "1"
 * it steps the motor upward in 10-degree targets from -250 and compares each tacho reading with
 * the one before, to find where the motor starts following and where it stops. It then sweeps
 * between the two bounds forever. With "2" it makes two listeners with empty callbacks and starts
 * a named thread that runs open/close cycles, while the main thread runs the same cycles itself,
 * pausing one second after each call.
 */
package org.qualevio.ev3.real;

import java.util.concurrent.TimeUnit;

import org.qualevio.ev3.middleware.CaDSEV3RobotStudentImplementation;
import org.qualevio.ev3.middleware.CaDSEV3RobotType;
import org.qualevio.ev3.middleware.hal.CaDSEV3RobotMotors;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotFeedBackListener;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotMotors;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotStatusListener;
import org.json.simple.JSONObject;

public class CaDSEV3RobotGripper {


    public static void main(String... args){

        // An empty argument list throws ArrayIndexOutOfBoundsException here. Any value other than
        // "1" or "2" makes main return without doing anything.
        if (args[0].equals("1")) {
            System.out.println("Test starts!");
            ICaDSEV3RobotMotors robotMotors = new CaDSEV3RobotMotors();
            try {
                System.out.println("init starts!");
                robotMotors.initMotors(1);
                System.out.println("init Done!");
                robotMotors.getMotorOnA().rotateTo(0);
                int stepsize = 10;
                int desiredRotationInDegreeDown = -250;
                int desiredRotationInDegreeUp = 250;
                int currentAngle, currentTachoCount, previousAngle, previousTacho;
                boolean thereIsADownBound = false;
                boolean thereIsAnUpperBound = false;
                int gripperUpperBound = 800;
                int gripperLowerBound = -800;
                // previousTacho starts one step below the first target. If the first reading lands
                // near -250, it counts as rising and sets the lower bound.
                previousAngle = desiredRotationInDegreeDown;
                previousTacho = desiredRotationInDegreeDown - stepsize;
                System.out.println("now While(true)");

                for (currentAngle = desiredRotationInDegreeDown; currentAngle <= desiredRotationInDegreeUp; currentAngle += stepsize) {
                    System.out.println("Gripper Motor, Rotate to: " + currentAngle);
                    robotMotors.getMotorOnA().rotateTo(currentAngle);
                    currentTachoCount = robotMotors.getMotorOnA().getTachoCount();

                    // The first rising reading fixes the lower bound, rounded toward zero to a
                    // multiple of stepsize, and restarts the sweep from it. Example: a reading of
                    // -243 gives (-243/10)*10 = -240, so the next target is -230.
                    if (currentTachoCount > previousTacho && thereIsADownBound == false) {
                        currentAngle = (currentTachoCount / stepsize) * stepsize;
                        gripperLowerBound = currentAngle;
                        thereIsADownBound = true;
                    }

                    // A reading that does not rise means the motor stopped following. The upper
                    // bound is that reading, rounded toward zero, and the sweep ends. Example:
                    // previous 180 and current 178 give 170. A bound that is never found keeps its
                    // initial value of 800 or -800.
                    if (currentTachoCount <= previousTacho && thereIsAnUpperBound == false) {
                        currentAngle = previousAngle;
                        gripperUpperBound = (currentTachoCount / stepsize) * stepsize;
                        thereIsAnUpperBound = true;
                        break;
                    }
                    previousTacho = currentTachoCount;
                    previousAngle = currentAngle;
                    System.out.println("TachoCount: " + currentTachoCount);
                }
                System.out.printf("Testergebnis: Lower: %d ,Upper: %d \n", gripperLowerBound, gripperUpperBound);

                System.out.println("Operationtest in before calculated bounds!");
                // This loop never ends on its own; only an exception leaves it, and that exception
                // is printed.
                while (true) {
                    for (currentAngle = gripperLowerBound; currentAngle <= gripperUpperBound; currentAngle += stepsize) {
                        System.out.println("Gripper Motor, Rotate to: " + currentAngle);
                        robotMotors.getMotorOnA().rotateTo(currentAngle);
                        System.out.println("TachoCount: " + robotMotors.getMotorOnA().getTachoCount());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(args[0].equals("2")){
            System.out.println("Here 1");
            CaDSEV3RobotGripper caDSEV3RobotGripper = new CaDSEV3RobotGripper();

            // The inner classes are non-static, so they must be created through an enclosing
            // instance.
            FeedbackListener feedbackListener = caDSEV3RobotGripper.new FeedbackListener();
            StatusListener statusListener = caDSEV3RobotGripper.new StatusListener();
            System.out.println("Here 2");
            RunnableCaDSBase runCaDSBase = caDSEV3RobotGripper.new RunnableCaDSBase(feedbackListener, statusListener);
            System.out.println("Here 3");
            Thread threadCaDSBase = new Thread(runCaDSBase);
            threadCaDSBase.setName("CaDSBase");
            System.out.println("Here 4");
            threadCaDSBase.start();
            System.out.println("Here 5");
            // createInstance is called here with the same listeners as in the thread started
            // above. Both loops then issue doOpen/doClose at the same time, and a failed call is
            // printed before the loop goes on.
            CaDSEV3RobotStudentImplementation impl = CaDSEV3RobotStudentImplementation.createInstance(CaDSEV3RobotType.REAL, statusListener, feedbackListener);
            System.out.println("Here 6");
            while (true) {
                System.out.println("Here 7");
                try {
                    System.out.println("Here 8");
                    impl.doOpen();
                    TimeUnit.SECONDS.sleep(1);
                    System.out.println("Here 9");
                    impl.doClose();
                    TimeUnit.SECONDS.sleep(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Runnable that calls createInstance inside its own thread with the listeners it is given,
     * then repeats open, wait one second, close, wait one second.
     */
    private class RunnableCaDSBase implements Runnable {

        ICaDSEV3RobotFeedBackListener feedListener = null;
        ICaDSEV3RobotStatusListener statusListener = null;

        public RunnableCaDSBase(ICaDSEV3RobotFeedBackListener feedListener, ICaDSEV3RobotStatusListener statusListener) {
            this.feedListener = feedListener;
            this.statusListener = statusListener;

        }

        @Override
        public void run() {

            System.out.println("Here_Runnable 1");
            CaDSEV3RobotType robotType = CaDSEV3RobotType.REAL;
            System.out.println("Here_Runnable 1.1");
            CaDSEV3RobotStudentImplementation impl = CaDSEV3RobotStudentImplementation.createInstance(robotType, statusListener, feedListener);
            System.out.println("Here_Runnable 2");
            while (true) {
                System.out.println("Here_Runnable 3");
                try {
                    System.out.println("Here_Runnable 4");
                    impl.doOpen();
                    TimeUnit.SECONDS.sleep(1);
                    System.out.println("Here_Runnable 5");
                    impl.doClose();
                    TimeUnit.SECONDS.sleep(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


    }
    /**
     * Both callbacks have empty bodies, so every status message passed in is dropped.
     */
    private class StatusListener implements ICaDSEV3RobotStatusListener {

        @Override
        public void onStatusMessage(JSONObject rootObj) {

        }
    }

    /**
     * Every feedback JSON passed in is dropped as well.
     */
    private class FeedbackListener implements ICaDSEV3RobotFeedBackListener {

        @Override
        public void giveFeedbackByJSonTo(JSONObject rootObj) {

        }
    }

}
