/*
 * Holds one translation and three axis rotations in the group's transform list; each setter
 * changes one of them in place, so the list is never rebuilt.
 */
package org.qualevio.ev3.simulation;

import javafx.scene.Group;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

/**
 * A group that is moved, then turned about Z, Y and X, in that order.
 */
public class CaDSEV3RobotXForm extends Group {
	private final Translate t = new Translate();
	public final Rotate rx = new Rotate(0, Rotate.X_AXIS);
	public final Rotate ry = new Rotate(0, Rotate.Y_AXIS);
	public final Rotate rz = new Rotate(0, Rotate.Z_AXIS);

	public CaDSEV3RobotXForm() {
		// The order of this list fixes how JavaFX composes the transforms; reordering it changes
		// where the group ends up.
		getTransforms().addAll(t, rz, ry, rx);
	}

	public void setTx(double x) {
		t.setX(x);
	}

	public void setTy(double y) {
		t.setY(y);
	}

	public void setTz(double z) {
		t.setZ(z);
	}

	public void setRotateX(double x) {
		rx.setAngle(x);
	}

	public void setRotateY(double y) {
		ry.setAngle(y);
	}

	public void setRotateZ(double z) {
		rz.setAngle(z);
	}
}
