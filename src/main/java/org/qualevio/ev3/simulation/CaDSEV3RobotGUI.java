/*
 * Renders a JavaFX 3D model of a gripper arm over a checkerboard with three balls, and moves the
 * arm one degree per call through the step methods. start builds the scene in a fixed order: world
 * into root, then the camera rig, the hidden axes and the robot model. Only that last step stores
 * the instance in the static myGUI that getGUI hands to other threads. Arm angles live in the
 * static counters H_COUNTER and V_COUNTER. Each step method checks one counter against its bound,
 * applies it as a rotation of robot_arm_side, then sleeps 50 ms while still holding the instance
 * lock.
 */
package org.qualevio.ev3.simulation;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.scene.DepthTest;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.PerspectiveCamera;
import javafx.scene.Scene;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Box;
import javafx.scene.shape.Cylinder;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.RectangleBuilder;
import javafx.scene.shape.Sphere;
import javafx.scene.transform.Rotate;
import javafx.stage.Stage;

import lejos.utility.Delay;

public class CaDSEV3RobotGUI extends Application {
	final static String VERSION = "0.1";

	final Group root = new Group();

	/**
	 * Set only at the end of buildGripper and null until then, so callers must retry getGUI until
	 * it stops throwing.
	 */
	protected static CaDSEV3RobotGUI myGUI = null;

	/**
	 * Throws a plain Exception rather than returning null while the scene is not built; callers
	 * treat the throw as not ready yet.
	 */
	public synchronized static CaDSEV3RobotGUI getGUI()	throws Exception {
		if (myGUI == null) {
			throw new Exception();
		}
		return myGUI;
	}
	
	/**
	 * Starts true, matching the red hinge material that buildGripper assigns; doClose and
	 * doRelease flip it, and gripper status reporting reads it.
	 */
	private boolean isClosed = true;
	
	public synchronized boolean isClosed() {
		return isClosed;
	}

	private synchronized void setClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}

	private static final double CAMERA_INITIAL_DISTANCE = -450;
	private static final double CAMERA_INITIAL_X_ANGLE = 110;
	private static final double CAMERA_INITIAL_Y_ANGLE = 320.0;
	private static final double CAMERA_NEAR_CLIP = 0.1;
	private static final double CAMERA_FAR_CLIP = 10000.0;
	private static final double AXIS_LENGTH = 250.0;
	private static final double HYDROGEN_ANGLE = 104.5;

	private static final int WIDTH = 40;
	private static final int HEIGHT = 40;
	private static final int BOARD_SIZE = 320;

	final CaDSEV3RobotXForm axisGroup = new CaDSEV3RobotXForm();
	/**
	 * Parent of the checkerboard and of the whole robot model; the V key toggles its visibility.
	 */
	final CaDSEV3RobotXForm aRobotSkel = new CaDSEV3RobotXForm();

	final CaDSEV3RobotXForm world = new CaDSEV3RobotXForm();
	final PerspectiveCamera camera = new PerspectiveCamera(true);
	final CaDSEV3RobotXForm cameraXform = new CaDSEV3RobotXForm();
	final CaDSEV3RobotXForm cameraXform2 = new CaDSEV3RobotXForm();
	final CaDSEV3RobotXForm cameraXform3 = new CaDSEV3RobotXForm();

	// Craft Model Elements
	CaDSEV3RobotXForm robot_XYZ = null;
	CaDSEV3RobotXForm robot_base = null;
	CaDSEV3RobotXForm robot_body = null;
	CaDSEV3RobotXForm robot_arm_side = null;
	CaDSEV3RobotXForm robot_arm_form = null;
	CaDSEV3RobotXForm robot_grap_side = null;
	CaDSEV3RobotXForm robot_grap_form = null;
	CaDSEV3RobotXForm robot_root = null;

	Sphere robot_gripper_hinge = null;

	/**
	 * Nests the camera three transforms deep and hangs the rig from root rather than world. The
	 * innermost transform turns it 180 degrees about Z, the camera sits 450 units back along its
	 * own Z, and the outer transform applies the Y angle of 320 and the X angle of 110.
	 */
	private void buildCamera() {
		this.root.getChildren().add(cameraXform);
		cameraXform.getChildren().add(cameraXform2);
		cameraXform2.getChildren().add(cameraXform3);
		cameraXform3.getChildren().add(camera);
		cameraXform3.setRotateZ(180.0);

		camera.setNearClip(CAMERA_NEAR_CLIP);
		camera.setFarClip(CAMERA_FAR_CLIP);
		camera.setTranslateZ(CAMERA_INITIAL_DISTANCE);
		cameraXform.ry.setAngle(CAMERA_INITIAL_Y_ANGLE);
		cameraXform.rx.setAngle(CAMERA_INITIAL_X_ANGLE);
	}

	private void buildAxes() {
		final PhongMaterial redMaterial = new PhongMaterial();
		redMaterial.setDiffuseColor(Color.DARKRED);
		redMaterial.setSpecularColor(Color.RED);

		final PhongMaterial greenMaterial = new PhongMaterial();
		greenMaterial.setDiffuseColor(Color.DARKGREEN);
		greenMaterial.setSpecularColor(Color.GREEN);

		final PhongMaterial blueMaterial = new PhongMaterial();
		blueMaterial.setDiffuseColor(Color.DARKBLUE);
		blueMaterial.setSpecularColor(Color.BLUE);

		// Each axis is a 250-unit box one unit thick, centered on the origin so it reaches 125
		// units each way: red is X, green Y, blue Z.
		final Box xAxis = new Box(AXIS_LENGTH, 1, 1);
		final Box yAxis = new Box(1, AXIS_LENGTH, 1);
		final Box zAxis = new Box(1, 1, AXIS_LENGTH);

		xAxis.setMaterial(redMaterial);
		yAxis.setMaterial(greenMaterial);
		zAxis.setMaterial(blueMaterial);

		axisGroup.getChildren().addAll(xAxis, yAxis, zAxis);
		axisGroup.setVisible(false);
		world.getChildren().addAll(axisGroup);
	}

	/**
	 * Arm angles in degrees. They are static, so every instance and every relaunch shares them. H
	 * stays within -16 to 144 and V within 18 to 66, and each starts at its lower bound.
	 */
	private static int H_COUNTER = -16;
	private static int V_COUNTER = 18;

	/**
	 * Needs buildGripper to have run, because robot_gripper_hinge is null before that; the hinge
	 * turns red to show the closed state.
	 */
	public synchronized void doClose() {
		this.setClosed(true);
		
		final PhongMaterial redMaterial = new PhongMaterial();
		redMaterial.setDiffuseColor(Color.DARKRED);
		redMaterial.setSpecularColor(Color.RED);
		
		robot_gripper_hinge.setMaterial(redMaterial);
	}
	
	/**
	 * Marks the gripper open and paints the hinge green with yellow highlights.
	 */
	public synchronized void doRelease() {
		this.setClosed(false);
		
		final PhongMaterial greenMaterial = new PhongMaterial();
		greenMaterial.setDiffuseColor(Color.GREEN);
		greenMaterial.setSpecularColor(Color.YELLOW);
		
		robot_gripper_hinge.setMaterial(greenMaterial);
	}

	/**
	 * At 66 it returns false and leaves the model unchanged, so a caller can loop until false. The
	 * 50 ms delay runs inside the lock, so back-to-back calls pace themselves to about 20 steps
	 * per second and block other synchronized calls meanwhile.
	 */
	public synchronized boolean doStepUP() {
		if (V_COUNTER < 66) {
			V_COUNTER++;
			robot_arm_side.setRotateY(V_COUNTER);

			Delay.msDelay(50);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mirror of doStepUP with a floor of 18: from 20, two calls return true and the third returns
	 * false.
	 */
	public synchronized boolean doStepDown() {
		if (V_COUNTER > 18) {
			V_COUNTER--;
			robot_arm_side.setRotateY(V_COUNTER);

			Delay.msDelay(50);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Rotates the arm about Z by lowering H_COUNTER; returns false once it is at -16.
	 */
	public synchronized boolean doStepRight() {
		if (H_COUNTER > -16) {
			H_COUNTER--;
			robot_arm_side.setRotateZ(H_COUNTER);

			Delay.msDelay(50);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Raises H_COUNTER up to 144: from the start value of -16 that takes 160 steps, about 8
	 * seconds with the 50 ms delay.
	 */
	public synchronized boolean doStepLeft() {
		if (H_COUNTER < 144) {
			H_COUNTER++;
			robot_arm_side.setRotateZ(H_COUNTER);

			Delay.msDelay(50);
			return true;
		} else {
			return false;
		}

	}

	private synchronized void handleMouse(Scene scene, final Node root) {
	}

	/**
	 * The handler runs on the JavaFX application thread, so each arrow press stalls rendering for
	 * the step delay. RIGHT calls doStepLeft and LEFT calls doStepRight, and their return values
	 * are ignored.
	 */
	private synchronized void handleKeyboard(Scene scene, final Node root) {
		scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(final KeyEvent event) {

				switch (event.getCode()) {
				case X:
					axisGroup.setVisible(!axisGroup.isVisible());
					break;

				case RIGHT:
					doStepLeft();
					break;
				case LEFT:
					doStepRight();
					break;
				case UP:
					doStepUP();
					break;
				case DOWN:
					doStepDown();
					break;
				case R:
					doClose();
					break;
				case G:
					doRelease();
					break;
				case V:
					aRobotSkel.setVisible(!aRobotSkel.isVisible());
					break;
				}
			}
		});

	}

	/**
	 * Publishes this instance once its nodes exist.
	 */
	private void buildGripper() {
		robot_XYZ = new CaDSEV3RobotXForm();
		robot_base = new CaDSEV3RobotXForm();
		robot_body = new CaDSEV3RobotXForm();
		robot_arm_side = new CaDSEV3RobotXForm();
		robot_arm_form = new CaDSEV3RobotXForm();
		robot_grap_side = new CaDSEV3RobotXForm();
		robot_grap_form = new CaDSEV3RobotXForm();
		robot_root = new CaDSEV3RobotXForm();

		final PhongMaterial redMaterial = new PhongMaterial();
		redMaterial.setDiffuseColor(Color.DARKRED);
		redMaterial.setSpecularColor(Color.RED);

		final PhongMaterial whiteMaterial = new PhongMaterial();
		whiteMaterial.setDiffuseColor(Color.WHITE);
		whiteMaterial.setSpecularColor(Color.LIGHTBLUE);

		final PhongMaterial blueMaterial = new PhongMaterial();
		blueMaterial.setDiffuseColor(Color.BLUE);
		blueMaterial.setSpecularColor(Color.LIGHTBLUE);

		final PhongMaterial greyMaterial = new PhongMaterial();
		greyMaterial.setDiffuseColor(Color.DARKGREY);
		greyMaterial.setSpecularColor(Color.GREY);

		final PhongMaterial lightGreyMaterial = new PhongMaterial();
		lightGreyMaterial.setDiffuseColor(Color.LIGHTGREY);
		lightGreyMaterial.setSpecularColor(Color.LIGHTGREY);

		Sphere body = new Sphere(45);
		body.setMaterial(greyMaterial);

		Sphere arm1 = new Sphere(15);
		arm1.setMaterial(whiteMaterial);
		arm1.setTranslateX(0.0);

		robot_gripper_hinge = new Sphere(17);
		robot_gripper_hinge.setMaterial(redMaterial);
		robot_gripper_hinge.setTranslateZ(0.0);

		// A JavaFX cylinder stands along Y by default. Turning it 90 degrees about Z lays it along
		// X, and shifting it by half its length of 70 makes it span 0 to 70, where robot_arm_form
		// later places arm1.
		Cylinder arm_cyl = new Cylinder(5, 70);
		arm_cyl.setMaterial(blueMaterial);
		arm_cyl.setTranslateX(35.0);
		arm_cyl.setRotationAxis(Rotate.Z_AXIS);
		arm_cyl.setRotate(90);

		Cylinder grap_cyl = new Cylinder(5, 72);
		grap_cyl.setMaterial(greyMaterial);
		grap_cyl.setTranslateX(20.0);
		grap_cyl.setRotationAxis(Rotate.Z_AXIS);
		grap_cyl.setRotate(90);

		final Sphere ball = new Sphere(15);
		ball.setMaterial(lightGreyMaterial);

		final Sphere ball2 = new Sphere(15);
		ball2.setMaterial(lightGreyMaterial);

		final Sphere ball3 = new Sphere(15);
		ball3.setMaterial(lightGreyMaterial);

		ball.setTranslateX(25.0);
		ball.setTranslateZ(15.0);
		ball.setTranslateY(140.0);

		ball2.setTranslateX(136);
		ball2.setTranslateZ(15.0);
		ball2.setTranslateY(245.0);

		ball3.setTranslateX(260);
		ball3.setTranslateZ(15.0);
		ball3.setTranslateY(150.0);

		// base holds body and arm_side, arm_side holds the arm cylinder and arm_form, arm_form
		// holds arm1 and grap_side, and grap_side leads through grap_form to the hinge. Rotating
		// robot_arm_side therefore carries every part below it, hinge included.
		robot_base.getChildren().add(robot_body);
		robot_base.getChildren().add(robot_arm_side);
		robot_arm_form.getChildren().add(robot_grap_side);

		robot_body.getChildren().add(body);

		robot_arm_side.getChildren().add(robot_arm_form);
		robot_grap_side.getChildren().add(robot_grap_form);

		robot_arm_form.getChildren().add(arm1);

		robot_grap_form.getChildren().add(robot_gripper_hinge);

		robot_arm_side.getChildren().add(arm_cyl);
		robot_grap_side.getChildren().add(grap_cyl);

		robot_arm_form.setTx(70);
		robot_grap_form.setTx(72);

		robot_base.setTz(-40);
		robot_base.setTy(30);
		robot_base.setTz(-30);
		robot_XYZ.getChildren().add(robot_base);

		robot_grap_side.setRotateY(80);
		robot_base.setRotateY(135.0);
		robot_arm_form.setRotateY(-140.0);

		// Robot Palate
		CaDSEV3RobotXForm robot_palate = new CaDSEV3RobotXForm();
		int index = 0;

		// BOARD_SIZE 320 in steps of 40 gives 8 columns of 8 squares each.
		for (int i = 0; i < BOARD_SIZE; i += WIDTH) {
			for (int j = 0; j < BOARD_SIZE; j += HEIGHT) {

				if (index % 2 == 0) {
					Rectangle rect = RectangleBuilder.create().width(WIDTH)
							.height(HEIGHT).x(i).y(j)
							.styleClass("gradientField").build();
					rect.setStroke(Color.WHITE);
					rect.setFill(Color.WHITE);
					robot_palate.getChildren().add(rect);

				} else {
					Rectangle rect = RectangleBuilder.create().width(WIDTH)
							.height(HEIGHT).x(i).y(j)
							.styleClass("gradientField").build();
					rect.setStroke(Color.BLACK);
					rect.setFill(Color.BLACK);
					robot_palate.getChildren().add(rect);

				}
				index++;
			}
			// This extra bump per column shifts the parity. Column 0 uses indices 0 to 7 and
			// starts white, while column 1 starts at 9 and so starts black. Without it every
			// column would start on an even index and the board would show stripes.
			index++;
		}
		robot_palate.setRotateY(-40);
		robot_palate.setRotateX(-20);
		robot_palate.setRotateZ(30);

		robot_palate.setTy(-140);
		robot_palate.setTz(-120);
		robot_palate.setTx(-30);

		// The balls are children of the board, so they follow its rotation and offset.
		robot_palate.getChildren().add(ball);
		robot_palate.getChildren().add(ball2);
		robot_palate.getChildren().add(ball3);

		this.aRobotSkel.getChildren().add(robot_palate);

		this.aRobotSkel.getChildren().add(robot_XYZ);
		this.aRobotSkel.getChildren().add(robot_root);

		this.aRobotSkel.setTx(-20);
		this.aRobotSkel.setTy(-20);
		this.aRobotSkel.setTz(10);

		robot_arm_side.setRotateZ(H_COUNTER); // Unterarm aus horizontal
		robot_arm_side.setRotateY(V_COUNTER); // Unterarm hoch-runter

		this.world.getChildren().addAll(this.aRobotSkel);

		// Published last, so getGUI only succeeds once every node the do methods touch exists.
		myGUI = this;
	}

	public void start(Stage primaryStage) {

		this.root.getChildren().add(world);
		this.root.setDepthTest(DepthTest.ENABLE);

		buildCamera();
		buildAxes();

		buildGripper();

		// The true flag asks for a depth buffer, which the 3D shapes need to hide one another by
		// distance.
		Scene scene = new Scene(root, 1024, 768, true);
		scene.setFill(Color.GREY);
		handleKeyboard(scene, world);
		handleMouse(scene, world);

		primaryStage.setTitle("HAW CaDS - Lego Gripper Simulation " + VERSION);
		primaryStage.setScene(scene);
		primaryStage.show();

		scene.setCamera(camera);
	}

	/**
	 * Application.launch blocks until the application exits and may be called only once per JVM;
	 * System.exit then ends the whole process, other threads included.
	 */
	public static void startGUI(String[] args) {
		launch(args);
		System.exit(0);
	}

	/**
	 * Degrees as held by V_COUNTER, within 18 to 66.
	 */
	public synchronized int getVerticalStatus() {
		return V_COUNTER;
	}

	public synchronized int getHorizontalStatus() {
		return H_COUNTER;
	}
}
