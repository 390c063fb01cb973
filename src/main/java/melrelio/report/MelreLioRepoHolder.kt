package melrelio.report

object MelreLioRepoHolder {

    /**
     * Holds the MelreLioAbnormalReportRepo, built on first access.
     */
    @JvmStatic
    val instanceLazy = lazy {
        MelreLioAbnormalReportRepo.repoLazy.value
    }
}
