package app.vpn.support;

/** Stand-in for the Play in-app update component: its provider gives one UpdateManager. */
public final class UpdateComponent {
    public final ModuleHolder contextModule;
    public final ValueSupplier provider;
    private UpdateManager manager;

    public UpdateComponent(ModuleHolder contextModule) {
        this.contextModule = contextModule;
        this.provider = this::manager;
    }

    private synchronized UpdateManager manager() {
        if (manager == null) {
            manager = new UpdateManager(contextModule.context);
        }
        return manager;
    }
}
