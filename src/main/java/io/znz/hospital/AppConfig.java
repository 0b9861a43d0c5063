package io.znz.hospital;

/**
 * Build constants; classes implement this interface to read them unqualified.
 */
public interface AppConfig {

    /** Debug build: picks the debug customer-service account. */
    boolean IS_DEBUG = false;

    /**
     * Device settings.
     */
    enum config {
        /** Receipt printers are recognised by this name prefix, which is hidden when shown. */
        PRINTER("Printer_");

        private final String printer;

        config(String printer) {
            this.printer = printer;
        }

        public String getPrinter() {
            return printer;
        }
    }
}
