package melrelio.report

object MelreLioRepoHolder {

    /**
     * Holds MelreLioUninstallRepo, built on first access.
     */
    val instanceLazy = lazy {
        MelreLioUninstallRepo()
    }
}
