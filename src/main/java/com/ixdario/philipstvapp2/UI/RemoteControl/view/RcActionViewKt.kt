package com.ixdario.philipstvapp2.UI.RemoteControl.view
