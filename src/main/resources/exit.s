# exit.s
autosave
