// Functions shared by the reading pages: theme, bold, font size and auto scroll.
function $(id){return document.getElementById(id)}
// {background, functionPanel, text:{key:colour}, highlight:{text, background}} -> CSS variables
function applyTheme(t){var s=document.documentElement.style,k;s.setProperty('--background',t.background);if(t.functionPanel)s.setProperty('--functionPanel',t.functionPanel);for(k in t.text)s.setProperty('--'+k,t.text[k]);for(k in t.highlight)s.setProperty('--hl-'+k,t.highlight[k])}
function setBold(b){document.body.style.fontWeight=b?'bold':'normal'}
function setFontSizeAdjust(n){document.body.style.fontSize=n+'px'}
var speed=45,continuous=false,timer=null,paused=false;
function setScrollSpeed(v){speed=v>0?v:1;if(timer)toggleAutoScroll(true)}
function setScrollContinuity(b){continuous=b}
function toggleAutoScroll(on){clearInterval(timer);timer=null;paused=false;if(on)timer=setInterval(function(){if(paused)return;var y=window.pageYOffset;window.scrollBy(0,1);if(window.pageYOffset==y)toggleAutoScroll(false)},4000/speed);$('scrollButton').textContent=on?'❚❚':'▶'}
document.addEventListener('touchstart',function(e){if(timer&&!$('panel').contains(e.target)){if(continuous)paused=true;else toggleAutoScroll(false)}});
document.addEventListener('touchend',function(){paused=false});
