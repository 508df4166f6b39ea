package siemens.DirXjdiscover.core;

/**
 * The main class of application.
 */
public final class Main {
   /**
    * The application entry point.
    */
    public static void main(String[] args) {
		App.run(args);
    }
}
