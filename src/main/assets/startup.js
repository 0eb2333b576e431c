var frmHome = new kony.ui.Form({id: "frmHome", title: "Home"});
frmHome.show();
