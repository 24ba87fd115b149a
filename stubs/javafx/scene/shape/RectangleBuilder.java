package javafx.scene.shape;

/**
 * Stand-in for the rectangle builder that JavaFX dropped after version 8, which no registry
 * serves. It holds only what CaDSEV3RobotGUI calls.
 */
public class RectangleBuilder {
	private final Rectangle rectangle = new Rectangle();

	public static RectangleBuilder create() {
		return new RectangleBuilder();
	}

	public RectangleBuilder width(double width) {
		rectangle.setWidth(width);
		return this;
	}

	public RectangleBuilder height(double height) {
		rectangle.setHeight(height);
		return this;
	}

	public RectangleBuilder x(double x) {
		rectangle.setX(x);
		return this;
	}

	public RectangleBuilder y(double y) {
		rectangle.setY(y);
		return this;
	}

	public RectangleBuilder styleClass(String... styleClass) {
		rectangle.getStyleClass().addAll(styleClass);
		return this;
	}

	public Rectangle build() {
		return rectangle;
	}
}
