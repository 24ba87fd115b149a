package org.qualevio.ev3.rmi.generated.cadSRMIInterface;

/**
 * The remote gripper that IDLCaDSEV3RMIMoveGripperSkeleton serves.
 */
public interface IIDLCaDSEV3RMIMoveGripper {
	void closeGripper(int value);

	void openGripper(int value);

	int isGripperClosed();
}
